/*
 * newInstance stores both strings in the arguments bundle, so the values survive when the system
 * recreates the fragment. onCreateView then inflates the layout and writes the first argument into
 * the title view.
 */
package drarolin.com.bravitor;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The "found" page of the home screen; it shows its title (param1).
 */
public class FoundFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The framework recreates fragments through this no-argument constructor, which is why values
     * travel in arguments rather than constructor parameters.
     */
    public FoundFragment() {
        // Required empty public constructor
    }

    public static FoundFragment newInstance(String param1, String param2) {
        FoundFragment fragment = new FoundFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_found, container, false);
        // Arguments are null when the fragment was built without newInstance, and the layout's
        // default title then stays.
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.found_title)).setText(getArguments().getString(ARG_PARAM1));
        }
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
