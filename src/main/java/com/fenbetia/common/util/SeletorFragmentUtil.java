package com.fenbetia.common.util;

import android.app.Fragment;

import com.fenbetia.common.aispeech.AISpeechContentFragment;
import com.fenbetia.common.ui.device.DeviceFragment;
import com.fenbetia.common.ui.home.ContentFragment;
import com.fenbetia.common.ui.home.LocalFragment;
import com.fenbetia.common.ui.personal.PersonalFragment;

/**
 * Makes the fragment of each home tab.
 */
public class SeletorFragmentUtil {

    public static Fragment ContentFragment() {
        return new ContentFragment();
    }

    /**
     * The AI content page, used when the pin code marks an AI device.
     */
    public static Fragment ContentFragment2() {
        return new AISpeechContentFragment();
    }

    public static Fragment LocalFragment() {
        return new LocalFragment();
    }

    public static Fragment PersonalFragment() {
        return new PersonalFragment();
    }

    public static Fragment DeviceFragment() {
        return new DeviceFragment();
    }
}
