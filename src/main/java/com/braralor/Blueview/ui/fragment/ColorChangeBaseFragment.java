package com.braralor.Blueview.ui.fragment;

/**
 * A device control page of SecondActivity, switched between the colour tab (true) and the
 * temperature tab (false).
 */
public abstract class ColorChangeBaseFragment extends BaseFragment {

    public abstract void changeColorMode(boolean isColor);
}
