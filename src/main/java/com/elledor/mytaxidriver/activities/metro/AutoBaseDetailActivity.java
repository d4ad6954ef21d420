/*
 * Base for detail screens on top of AutoBaseActivity: it fills setup() with nothing and adds
 * scroll handling. MyScrollView broadcasts each vertical scroll offset as a SCROLLDOWN intent.
 * handleScrollReceived passes an offset to the subclass's changeMoreButton only in landscape on a
 * screen that is not large.
 */
package com.elledor.mytaxidriver.activities.metro;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.helper.SystemTools;

import timber.log.Timber;

public abstract class AutoBaseDetailActivity extends AutoBaseActivity {
   /**
    * Hides the inherited presenter field for code in this class and its subclasses;
    * AutoBaseActivity's play button handler still uses the base presenter.
    */
   IAutoBaseDetailPresenter presenter = DependencyRegistry.getInstance().getAutoBaseDetailPresenter();


  public void handleScrollReceived(int ypos) {
    if (SystemTools.isLandscape() && !GraphicTools.isLargeScreen(this)){
      changeMoreButton(ypos);
    }
  }

  public void startCallActivity(Intent intent){
        startActivity(intent);
   }

 //ScrollView that broadcasts its vertical scroll position
public static class MyScrollView extends ScrollView {

  Context ctx;

  public MyScrollView(Context context) {
   super(context);
   ctx = context;

  }

  public MyScrollView(Context context, AttributeSet attrs ) {
   super(context, attrs);
   ctx = context;
  }

  public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
   super(context, attrs, defStyle);
   ctx = context;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt)
  {
   super.onScrollChanged(l, t, oldl, oldt);
   Timber.d("onScrollChanged "+t);

   // Sent on every scroll change through the context given at construction, with the new top
   // offset t as ypos.
   Intent intent = new Intent("com.elledor.taxibutton.intent.action.SCROLLDOWN");
   intent.putExtra("ypos", t);
   ctx.sendBroadcast(intent);
  }


 }



 public abstract void changeMoreButton(int ypos);

 @Override
 public void setup() {

 }
}
