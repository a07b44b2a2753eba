// Stand-in for the map renderer (not rebuilt): an address field geocoded by the host's geocoder.
package ru.alrafen.autogeo.ui;

import android.app.Activity;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.other.IntentUtils;
import ru.ellenia.in.other.Preferences;

/**
 * <code><pre>
 * CLASS:
 *  Выбор адреса доставки.
 *
 * RESPONSIBILITIES:
 *  Stand-in for the map renderer: the address is typed and geocoded by the host's geocoder
 *  instead of being picked on a map. A found address becomes the model's address and location
 *  and the order form's address, and the screen closes.
 * </pre></code>
 */
public class MapActivity extends Activity {

    private EditText addressEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        addressEditText = (EditText) findViewById(R.id.addressEditText);
        addressEditText.setText(AlrafenModel.getInstance().getAddress());
        findViewById(R.id.findAddressButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findAddress(addressEditText.getText().toString().trim());
            }
        });
    }

    private void findAddress(String text) {
        Address found = text.isEmpty() ? null : IntentUtils.getAddress(this, text);
        if (found == null) {
            Toast.makeText(this, R.string.address_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // the geocoder's own wording of the address when it gives one
        String address = found.getMaxAddressLineIndex() >= 0 ? found.getAddressLine(0) : text;
        AlrafenModel.getInstance().setAddress(address, found.getLatitude(), found.getLongitude());
        new Preferences(this, null).setAddress(address);
        finish();
    }
}
