/*
 * Shows one tab-bar button that cycles through a list of states. Each state is an
 * MFTabButtonElement that is never attached to the view; its drawables, label and touch-up action
 * are copied onto this view when it becomes current. The constructor puts its own arguments in the
 * list as state 0, and addState appends more states in the order they will be cycled. On each
 * touch release the action of the state on screen is broadcast, gotoNextTab advances currentIndex
 * with wrap-around, and setNewState rebuilds the child views through redrawWithElement. setState
 * jumps straight to a state by its name instead.
 */
package com.elledor.mytaxidriver.activities.uielements.maintab;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.ViewIdGenerator;

import java.util.ArrayList;

import timber.log.Timber;

public class MFTabSwitchElement extends MFTabButtonElement {

    /**
     * States in cycle order; index 0 holds the state built in the constructor.
     */
    ArrayList<MFTabButtonElement> tabButtonElements = new ArrayList<MFTabButtonElement>();
    /**
     * Position of the state on screen; because the field is public, setNewState checks it against
     * the end of the list before use.
     */
    public int currentIndex = 0;

    public MFTabSwitchElement(Context ctx, int style, Drawable normalDrawable, Drawable pressedDrawable, String buttonText, String touchupAction, String defaultState) {
        super(ctx, style, normalDrawable, pressedDrawable, buttonText, touchupAction);

        // The switch's own elementName carries the name of the starting state.
        this.elementName = defaultState;
        btnInvisible.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event, whatever its action, first broadcasts the dead-man reset.
                if(v.getContext() != null) {
                    v.getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                }
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    Timber.d("ACTION_DOWN");
                    imgMini.setImageDrawable(MFTabSwitchElement.this.pressedDrawable);
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    Timber.d("ACTION_UP");
                    Timber.d("" + MFTabSwitchElement.this.touchupAction);
                    // Broadcasts the action of the state that was shown when the finger went down,
                    // because gotoNextTab only switches afterwards.
                    mContext.sendBroadcast(new Intent(MFTabSwitchElement.this.touchupAction));

                    gotoNextTab();
                } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Timber.d("ACTION_CANCEL");
                }
                // Returning false lets the button's own touch handling run as well.
                return false;
            }
        });

        // The starting state is stored as its own element so the cycle can come back to it after
        // the other states.
        MFTabButtonElement tb = new MFTabButtonElement(ctx, this.mStyle, normalDrawable, pressedDrawable, buttonText, touchupAction);
        tb.elementName = defaultState;
        tabButtonElements.add(tb);
    }

    @Override
    public void doDestroy() {
        // State elements are never added as children here, yet each one is a full element, so each
        // one gets its own doDestroy.
        super.doDestroy();
        for (MFTabButtonElement tb : tabButtonElements)
            tb.doDestroy();
    }

    /**
     * txtMsgDone becomes this state's touch-up action, which is broadcast when the button is
     * released while this state is showing.
     */
    public void addState(Drawable normalDrawable, Drawable pressedDrawable, String newText, String txtMsgDone, String newState) {
        MFTabButtonElement tb = new MFTabButtonElement(mContext, this.mStyle, normalDrawable, pressedDrawable, newText, txtMsgDone);
        tb.elementName = newState;
        tabButtonElements.add(tb);
    }

    public void setNewState() {
        if(tabButtonElements != null) {
            if(tabButtonElements.size() > 0) {
                // An index past the end (for example 5 with three states) falls back to state 0;
                // an empty list leaves the view unchanged.
                if(currentIndex >= tabButtonElements.size()) {
                    currentIndex = 0;
                }
                redrawWithElement(tabButtonElements.get(currentIndex));
            }
        }
    }

    public void setState(String newState) {
        if(tabButtonElements != null) {
            if(tabButtonElements.size() > 0) {
                if(newState != null) {
                    // Names must match exactly, including case. With duplicate names every match
                    // is redrawn in turn and the last one stays current; an unknown or null name
                    // changes nothing.
                    for(int i = 0; i < tabButtonElements.size(); i++) {
                        MFTabButtonElement tb = tabButtonElements.get(i);
                        if(tb.elementName != null) {
                            if(tb.elementName.equals(newState)) {
                                currentIndex = i;
                                redrawWithElement(tb);
                            }
                        }
                    }
                }
            }
        }
    }

    private void redrawWithElement(MFTabButtonElement newElement) {
        // Clearing the children first keeps repeated redraws from stacking extra image, label and
        // button views.
        this.removeAllViews();
        //    redraw it
        //    IMAGE
        this.normalDrawable = newElement.normalDrawable;
        this.pressedDrawable = newElement.pressedDrawable;
        this.strButtonText = newElement.strButtonText;
        this.touchupAction = newElement.touchupAction;

        // The icon is 20dp square, or 40dp on large screens; this size is used only in style 2.
        int iconDim = GraphicTools.getPixelsFromDips(mContext, 20);
        if(GraphicTools.isLargeScreen(mContext) == true) {
            iconDim = GraphicTools.getPixelsFromDips(mContext, 40);
        }
        int iconTop = GraphicTools.getPixelsFromDips(mContext, 10);
        int lblBottom = GraphicTools.getPixelsFromDips(mContext, 2);
        imgMini = new ImageView(mContext);
        // Style 2 gets a fixed-size icon centred at the top with a 10dp margin; every other style
        // stretches the image over the whole element.
        if(this.mStyle == 2) {
            RelativeLayout.LayoutParams paramsicon = new RelativeLayout.LayoutParams(iconDim, iconDim);
            paramsicon.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            paramsicon.setMargins(0, iconTop, 0, 0);
            imgMini.setLayoutParams(paramsicon);
            imgMini.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            RelativeLayout.LayoutParams paramsicon = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imgMini.setLayoutParams(paramsicon);
        }
        imgMini.setImageDrawable(this.normalDrawable);
        imgMini.setId(ViewIdGenerator.generateViewId());
        this.addView(imgMini);

        //    TEXT
        tvButtonText = new TextView(mContext);
        RelativeLayout.LayoutParams paramstext = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramstext.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        paramstext.setMargins(0, 0, 0, lblBottom);
        paramstext.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        tvButtonText.setLayoutParams(paramstext);
        tvButtonText.setTextColor(mContext.getResources().getColor(R.color.white));
        if(GraphicTools.isLargeScreen(mContext) == true) {
            tvButtonText.setTextSize(20);
        } else {
            tvButtonText.setTextSize((float)10f);
        }
        tvButtonText.setText(strButtonText);
        tvButtonText.setId(ViewIdGenerator.generateViewId());
        this.addView(tvButtonText);

        //      MAKE THE WHOLE ELEMENT CLICKABLE
        btnInvisible = new Button(mContext);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        btnInvisible.setLayoutParams(params5);
        btnInvisible.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.emptyhome));
        // Behaves like the constructor's listener; it is attached again because the button it was
        // set on was removed above.
        btnInvisible.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(v.getContext() != null) {
                    v.getContext().sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));
                }
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    Timber.d("ACTION_DOWN");
                    imgMini.setImageDrawable(pressedDrawable);
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    Timber.d("ACTION_UP");
                    Timber.d("" + touchupAction);
                    mContext.sendBroadcast(new Intent(touchupAction));

                    gotoNextTab();
                } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Timber.d("ACTION_CANCEL");
                }

                return false;
            }
        });
        this.addView(btnInvisible);
    }

    private void gotoNextTab() {
        if(tabButtonElements.size() == 0)
            return;

        // With three states, index 2 becomes 3, which wraps to 0.
        currentIndex++;
        if(currentIndex >= tabButtonElements.size())
            currentIndex = 0;

        setNewState();
    }
}
