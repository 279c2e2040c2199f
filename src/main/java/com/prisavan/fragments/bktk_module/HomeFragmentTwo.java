/*
 * Tab page whose only content is the shared empty layout resource.
 */
package com.prisavan.fragments.bktk_module;

import androidx.fragment.app.Fragment;

import com.tfking_erjian.R;

/**
 * 页签（空白内容）
 */
public class HomeFragmentTwo extends Fragment {
    public HomeFragmentTwo() {
        super(R.layout.fragment_empty);
    }
}
