package com.elledor.mytaxidriver.activities.uielements;

import android.content.Intent;

/**
*   Contains title and intent of one slot card.
* */
public class SlotContent
{
    /**
     * Public and mutable; the constructor stores both values unchecked, including null.
     */
    public String sTitle;
    public Intent intent;

    /**
     *
     * @param sTitle the title of the slot card
     * @param intent intent would be called when slot card was clicked
     */
    public SlotContent(String sTitle, Intent intent)
    {
        this.sTitle = sTitle;
        this.intent = intent;
    }
}
