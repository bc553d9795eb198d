/*
 * Replaces the content of R.id.main_container with one of five tab fragments, chosen by an index
 * from 0 to 4. showTab builds the fragment through createFragment. createFragment takes the
 * fragment from getTabFragment and, as a side effect, records that tab's tag in currentTag.
 * showTab then replaces the container using that tag.
 */
package com.evrebex.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.evrebex.R;
import com.evrebex.activity.base.BaseFragment;
import com.evrebex.activity.home.HomeFragment;
import com.evrebex.activity.message.MessageFragment;
import com.evrebex.activity.fragment.mine.MineFragment;
import com.evrebex.activity.wallet.WalletFragment;
import com.evrebex.activity.xnjcmb.XnjcMbAddFragment;

public class TabFragmentSwitcher {

    /**
     * Holds the tag set by the most recent createFragment call. It changes only for indexes 0 to
     * 4.
     */
    private String currentTag;

    /**
     * For example, index 3 returns getTabFragment(3) and sets currentTag to the qianbao tag. Any
     * index outside 0 to 4 returns null and leaves currentTag unchanged.
     */
    private Fragment createFragment(int index) {
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = getTabFragment(index);
                currentTag = "fragment_tag_home";
                break;
            case 1:
                fragment = getTabFragment(index);
                currentTag = "fragment_tag_msg";
                break;
            case 2:
                fragment = getTabFragment(index);
                currentTag = "fragment_tag_gj";
                break;
            case 3:
                fragment = getTabFragment(index);
                currentTag = "fragment_tag_qianbao";
                break;
            case 4:
                fragment = getTabFragment(index);
                currentTag = "fragment_tag_mine";
                break;
        }
        return fragment;
    }

    /**
     * Each call asks the chosen class's newInstance factory for a fragment. Indexes outside 0 to 4
     * give null.
     */
    private Fragment getTabFragment(int index) {
        BaseFragment fragment = null;
        switch (index) {
            case 0:
                fragment = HomeFragment.newInstance();
                break;
            case 1:
                fragment = MessageFragment.newInstance();
                break;
            case 2:
                fragment = XnjcMbAddFragment.newInstance();
                break;
            case 3:
                fragment = WalletFragment.newInstance();
                break;
            case 4:
                fragment = MineFragment.newInstance();
                break;
        }
        return fragment;
    }

    /**
     * lastTab does not affect which tab is shown; only idx selects it.
     */
    public void showTab(AppCompatActivity activity, int idx, int lastTab) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Java evaluates arguments left to right, so createFragment(idx) runs before currentTag is
        // read and the tag matches the new fragment.
        transaction.replace(R.id.main_container, createFragment(idx), currentTag);
        transaction.commit();
    }
}
