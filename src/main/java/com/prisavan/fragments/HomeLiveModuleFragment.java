/*
 * Tab page built only from the shared empty layout resource.
 */
package com.prisavan.fragments;

import androidx.fragment.app.Fragment;

import com.tfking_erjian.R;

/**
 * 页签（空白内容）
 */
public class HomeLiveModuleFragment extends Fragment {
    public HomeLiveModuleFragment() {
        super(R.layout.fragment_empty);
    }
}
