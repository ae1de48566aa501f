/*
 * A GridView that asks its parent for as much height as possible. It is measured tall enough to
 * lay out every row at once instead of scrolling them within a limited height.
 */
package com.fenbetia.common.ui.device;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet set) {        
          super(context, set);        
      }        
  
    public MyGridView(Context context) {        
        super(context);
    }        
    
  public MyGridView(Context context, AttributeSet attrs,int defStyle) {        
      super(context, attrs, defStyle);        
  }        
  
    @Override    
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    
        // 高度取最大值，让所有行都展开显示
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  
                MeasureSpec.AT_MOST);        
        // Integer.MAX_VALUE >> 2 is the largest size that fits in the bits a MeasureSpec keeps for
        // size, since its top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);        
    }        
}
