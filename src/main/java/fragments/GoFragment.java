package fragments;

import androidx.fragment.app.Fragment;

/**
 * The base of the app's fragments.
 */
public class GoFragment extends Fragment {
}
