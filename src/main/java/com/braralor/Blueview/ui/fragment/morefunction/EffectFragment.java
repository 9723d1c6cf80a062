package com.braralor.Blueview.ui.fragment.morefunction;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braralor.Blueview.R;
import com.braralor.Blueview.ui.fragment.BaseFragment;

import unnamed.DayNightCommands;

/**
 * Base of SixthActivity's six effect pages: a swatch showing the colour sent, a line of text and
 * one button that applies the effect to the light or group at mesh_address. By default the button
 * starts and stops an effect that runs in onRunning, which also stops when the page is left.
 */
public abstract class EffectFragment extends BaseFragment implements View.OnClickListener {
    protected int mMeshAddress;
    protected View mSwatch;
    protected TextView mText;
    protected Button mButton;
    private final int mTitle;
    private final int mButtonText;
    private boolean mRunning;

    /**
     * title: the page's own title bar, for the pages whose host hides its header (0: none).
     */
    protected EffectFragment(int title, int buttonText) {
        mTitle = title;
        mButtonText = buttonText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.more_effect_page, container, false);
        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 1);
        mSwatch = root.findViewById(R.id.effect_swatch);
        mText = (TextView) root.findViewById(R.id.effect_text);
        mButton = (Button) root.findViewById(R.id.effect_button);
        mButton.setOnClickListener(this);
        mButton.setText(mButtonText);
        if (mTitle != 0) {
            root.findViewById(R.id.effect_header).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.effect_title)).setText(mTitle);
        }
        root.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return root;
    }

    @Override
    public void onClick(View v) {
        setRunning(!mRunning);
    }

    protected void setRunning(boolean running) {
        mRunning = running;
        mButton.setText(running ? R.string.effect_stop : mButtonText);
        onRunning(running);
    }

    /**
     * Starts or stops the page's running effect.
     */
    protected void onRunning(boolean running) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRunning) {
            setRunning(false);
        }
    }

    /**
     * Sends the colour (brightness kept) and shows it in the swatch.
     */
    protected void sendColor(int color) {
        mSwatch.setBackgroundColor(color);
        DayNightCommands.sendCommand(mMeshAddress, (byte) 0xE2, new byte[]{0x09, (byte) Color.red(color),
                (byte) Color.green(color), (byte) Color.blue(color), 0, 0, 0, 0, 0x07});
    }
}
