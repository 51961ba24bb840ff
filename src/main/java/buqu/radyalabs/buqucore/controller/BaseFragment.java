/*
 * A FragmentActivity that keeps one switch-view listener, set through setListener and read through
 * getListener; nothing in this class calls it.
 */
package buqu.radyalabs.buqucore.controller;

import android.support.v4.app.FragmentActivity;

public class BaseFragment extends FragmentActivity {
    public BaseFagmentInterface baseFragmentInterface;

    public interface BaseFagmentInterface{
        void onSwitchView(BaseFragment baseFragment,int position);
    }

    public BaseFagmentInterface getListener(){
        return baseFragmentInterface;
    }

    public void setListener(BaseFagmentInterface listener){
        baseFragmentInterface = listener;
    }
}
