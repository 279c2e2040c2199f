/*
 * Tab page whose constructor inflates only the shared empty layout.
 */
package com.prisavan.fragments;

import androidx.fragment.app.Fragment;

import com.tfking_erjian.R;

/**
 * 页签（空白内容）
 */
public class ClassFragment extends Fragment {
    public ClassFragment() {
        super(R.layout.fragment_empty);
    }
}
