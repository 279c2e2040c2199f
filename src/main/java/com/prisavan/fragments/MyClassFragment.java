/*
 * Tab page whose constructor inflates only the shared empty layout.
 */
package com.prisavan.fragments;

import androidx.fragment.app.Fragment;

import com.tfking_erjian.R;

/**
 * 页签（空白内容）
 */
public class MyClassFragment extends Fragment {
    public MyClassFragment() {
        super(R.layout.fragment_empty);
    }
}
