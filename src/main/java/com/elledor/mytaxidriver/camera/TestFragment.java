/*
 * Fragment subclass that adds no members, so it keeps only default Fragment behaviour.
 */
package com.elledor.mytaxidriver.camera;

import androidx.fragment.app.Fragment;

public class TestFragment extends Fragment {
}
