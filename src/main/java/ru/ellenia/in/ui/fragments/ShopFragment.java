/*
 * Shows the current shop's name, logo and contacts, read from the MainActivity that holds the
 * loaded shop response. setImageUrls keeps the logo address, and updateViews draws from whatever
 * is present. onViewCreated calls updateViews, and any later call redraws every field. A contact
 * row is hidden when its value is empty; otherwise a tap opens the map, dialler, mail or site
 * through IntentUtils.
 */
package ru.ellenia.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lid.android.commons.log.AppLog;

import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.other.IntentUtils;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.ui.MainActivity;

/**
 * <code><pre>
 * CLASS:
 *  Фрагмент информации о магазине (вкладка 0).
 *
 * RESPONSIBILITIES:
 *  Показывает название, логотип и контакты магазина; контакты звонят, пишут письмо,
 *  открывают сайт и адрес на карте.
 * </pre></code>
 */
public class ShopFragment extends BaseFragment {

    /**
     * Logo address from the last setImageUrls call; while it is null, updateViews leaves the logo
     * image as it is.
     */
    private String logoUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited activity field is set here, before any view exists, because updateViews
        // reads the shop response from it.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateViews();
    }

    /** Keeps the shop's logo address for the next updateViews. */
    public void setImageUrls(ShopResponse response) {
        logoUrl = response.getInfo().getLogotype_url();
    }

    /** Shows the activity's shop; does nothing until the view exists and a shop is loaded. */
    public void updateViews() {
        View view = getView();
        if (view == null || activity.getShopResponse() == null) {
            return;
        }
        // info is final so that the click actions below can read it when tapped.
        final ShopResponse.ShopInfo info = activity.getShopResponse().getInfo();
        ((TextView) view.findViewById(R.id.shopNameTextView)).setText(info.getCompany_name());
        if (logoUrl != null) {
            AlrafenModel.getInstance().displayImage(logoUrl, (ImageView) view.findViewById(R.id.shopLogoImageView));
        }

        // The map, mail and site actions catch any exception and only log its message under the
        // tag "delivery", so the failure does not propagate. The phone action has no such catch,
        // so its exceptions reach the click handler.
        setContact(view, R.id.shopAddressTextView, info.getContact_address(), new Runnable() {
            @Override
            public void run() {
                try {
                    IntentUtils.openGoogleMaps(activity, info.getContact_address());
                } catch (Exception e) {
                    AppLog.e("delivery", e.getMessage());
                }
            }
        });
        setContact(view, R.id.shopPhoneTextView, info.getContact_phone(), new Runnable() {
            @Override
            public void run() {
                IntentUtils.doCall(activity, info.getContact_phone());
            }
        });
        setContact(view, R.id.shopEmailTextView, info.getContact_email(), new Runnable() {
            @Override
            public void run() {
                try {
                    IntentUtils.openEmail(activity, info.getContact_email(), "", "");
                } catch (Exception e) {
                    AppLog.e("delivery", e.getMessage());
                }
            }
        });
        setContact(view, R.id.shopSiteTextView, info.getCompany_url(), new Runnable() {
            @Override
            public void run() {
                try {
                    IntentUtils.openUrl(activity, info.getCompany_url());
                } catch (Exception e) {
                    AppLog.e("delivery", e.getMessage());
                }
            }
        });
    }

    /** A contact row shows value and runs action on a tap; an empty value hides it. */
    private void setContact(View view, int id, String value, final Runnable action) {
        TextView text = (TextView) view.findViewById(id);
        // Null and empty both hide the row. The text and listener are still set on a hidden row,
        // and setText with null shows no text.
        boolean empty = value == null || value.isEmpty();
        text.setVisibility(empty ? View.GONE : View.VISIBLE);
        text.setText(value);
        // Each redraw replaces the row's listener, so a tap runs the action built from the latest
        // info.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }
}
