/*
 * Converts Chinese text with JChineseConvertor: CnToTw turns simplified into traditional for any
 * language tag other than "zh-CN", and change1 turns traditional into simplified.
 */
package com.fenbetia.talkypenlibrary.util;

import java.io.IOException;

import taobe.tec.jcc.JChineseConvertor;

public class SimplifiedToTraditional
{
    public static  String CnToTw(String mContent,String language)
    {

        // A null tag, or "zh-CN", returns the text unchanged, and so does an IOException from the
        // converter.
        if (language == null)
        {
            return mContent;
        }
        if (!"zh-CN".equals(language)) //简体转繁体
        {
            try
            {
                mContent = JChineseConvertor.getInstance().s2t(mContent);

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return  mContent;

    }

    public static String change1(String mContent)
    {

            try
            {
                mContent = JChineseConvertor.getInstance().t2s(mContent);

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        return mContent;
    }

}
