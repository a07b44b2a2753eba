// Stand-in for the card payment (billing) service's screen, which is not rebuilt. It shows the
// order and its sum and answers unpaid: it never sets a transaction id, so the order stays
// unpaid. Only a test's own call of BasketActivity.setTransactionId takes the paid path.
package ru.ellenia.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import ru.alrafen.autogeo.R;

public class CardPaymentFragment extends SherlockFragment {

    public static CardPaymentFragment newInstance(String price, String proxyMessage, long orderId) {
        CardPaymentFragment fragment = new CardPaymentFragment();
        Bundle args = new Bundle();
        args.putString("price", price);
        args.putString("proxyMessage", proxyMessage);
        args.putLong("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        addText(layout, getString(R.string.card_payment_title));
        addText(layout, getString(R.string.card_payment_order, getArguments().getLong("orderId"), getArguments().getString("price")));
        addText(layout, getArguments().getString("proxyMessage"));
        addText(layout, getString(R.string.card_payment_unpaid));
        Button close = new Button(getActivity());
        close.setText(R.string.card_payment_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        layout.addView(close);
        return layout;
    }

    private void addText(LinearLayout layout, String text) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setTextSize(18);
        textView.setPadding(0, 0, 0, 24);
        layout.addView(textView);
    }
}
