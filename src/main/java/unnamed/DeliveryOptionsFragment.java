package unnamed;

import androidx.fragment.app.Fragment;

/** The delivery options screen, outside this code: the checkout screens show it in their frame. */
public class DeliveryOptionsFragment extends Fragment {
}
