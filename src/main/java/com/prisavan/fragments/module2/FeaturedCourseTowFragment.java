/*
 * Tab page whose only content is the shared empty layout resource file.
 */
package com.prisavan.fragments.module2;

import androidx.fragment.app.Fragment;

import com.tfking_erjian.R;

/**
 * 页签（空白内容）
 */
public class FeaturedCourseTowFragment extends Fragment {
    public FeaturedCourseTowFragment() {
        super(R.layout.fragment_empty);
    }
}
