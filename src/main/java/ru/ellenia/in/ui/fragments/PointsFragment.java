package ru.ellenia.in.ui.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import ru.alrafen.autogeo.R;
import ru.ellenia.in.ui.EditTextValueFilter;

/**
 * <code><pre>
 * CLASS:
 *  Выбор баллов для заказа.
 *
 * RESPONSIBILITIES:
 *  The client enters how many points to spend on the order (up to the points available, when
 *  they are known) or chooses none; the listener gets the number, or null for none.
 * </pre></code>
 */
public class PointsFragment extends SherlockFragment {

    public interface PointsListener {
        void usePoints(String points);
    }

    private static final String AVAILABLE = "available";

    private PointsListener listener;

    /** available is the client's points balance, -1 when it is not known. */
    public static PointsFragment newInstance(int available, PointsListener listener) {
        PointsFragment fragment = new PointsFragment();
        Bundle args = new Bundle();
        args.putInt(AVAILABLE, available);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_points, container, false);
        int available = getArguments().getInt(AVAILABLE, -1);
        TextView availableTextView = (TextView) view.findViewById(R.id.pointsAvailableTextView);
        availableTextView.setText(getString(R.string.points_available, available));
        availableTextView.setVisibility(available < 0 ? View.GONE : View.VISIBLE);
        final EditText pointsEditText = (EditText) view.findViewById(R.id.pointsEditText);
        pointsEditText.setFilters(new InputFilter[] {new EditTextValueFilter(0, available < 0 ? Integer.MAX_VALUE : available)});
        view.findViewById(R.id.usePointsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String points = pointsEditText.getText().toString();
                // nothing or 0 spends no points
                choose(points.isEmpty() || Integer.parseInt(points) == 0 ? null : String.valueOf(Integer.parseInt(points)));
            }
        });
        view.findViewById(R.id.noPointsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(null);
            }
        });
        return view;
    }

    private void choose(String points) {
        if (listener != null) {
            listener.usePoints(points);
        }
        getFragmentManager().popBackStack();
    }
}
