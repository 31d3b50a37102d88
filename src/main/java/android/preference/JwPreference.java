/*
 * Plain preference with the same styleable background and separator-line options as the checkbox
 * variant. The background is applied once in onCreateView. Line visibility is applied in
 * onBindView, so it is set again each time the view is bound.
 */
package android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welvedex.ac.R;

public class JwPreference extends Preference{
	
	Drawable mBackground;
	private boolean isShowBottomLine;
	private boolean isShowTopLine;
	
	public JwPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JwPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
         
        // With null attrs the fields keep their Java defaults: no background and both lines
        // hidden.
        if(attrs != null) {
    		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,R.styleable.JwPreference);
    		mBackground = typedArray.getDrawable(R.styleable.JwPreference_background);
    		isShowBottomLine = typedArray.getBoolean(R.styleable.JwPreference_bottomline, true);
    		isShowTopLine = typedArray.getBoolean(R.styleable.JwPreference_topline, true);
    		// Recycling returns the TypedArray to the system pool, so it must come after the last
    		// read.
    		typedArray.recycle();
        }
    }
    
    @Override
    protected View onCreateView(ViewGroup parent) {
    	View view = super.onCreateView(parent);
    	
    	if(mBackground != null)
    		view.setBackgroundDrawable(mBackground);
    	
    	return view;
    }
    
    @Override
    protected void onBindView(View view) {
    	super.onBindView(view);
    	
    	// A layout without these ids is tolerated; INVISIBLE rather than GONE keeps the row height
    	// fixed.
    	View topline = view.findViewById(R.id.preference_topline);
    	if(topline != null)
    		topline.setVisibility(this.isShowTopLine ? View.VISIBLE : View.INVISIBLE);
    	
    	View bottomline = view.findViewById(R.id.preference_bottomline);
    	if(bottomline != null)
    		bottomline.setVisibility(this.isShowBottomLine ? View.VISIBLE : View.INVISIBLE);
	}
}
