/*
 * Checkbox preference whose row can take a custom background and show or hide separator views. The
 * constructor reads these settings from the JwPreference attributes, and onCreateView applies them
 * when the row is built.
 */
package android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welvedex.ac.R;

public class JwCheckBoxPreference extends CheckBoxPreference{
	
	/**
	 * Stays null unless the background attribute is set.
	 */
	Drawable mBackground;
	private boolean isShowBottomLine;
	private boolean isShowTopLine;
	
	public JwCheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JwCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        if(attrs != null) {
    		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,R.styleable.JwPreference);
    		mBackground = typedArray.getDrawable(R.styleable.JwPreference_background);
    		// Absent attributes default to true, but a null attrs leaves both flags false, which
    		// hides the lines.
    		isShowBottomLine = typedArray.getBoolean(R.styleable.JwPreference_bottomline, true);
    		isShowTopLine = typedArray.getBoolean(R.styleable.JwPreference_topline, true);
    		typedArray.recycle();
        }
    }
    
    @Override
    protected View onCreateView(ViewGroup parent) {
    	View view = super.onCreateView(parent);
    	
    	if(mBackground != null)
    		view.setBackgroundDrawable(mBackground);
    	
    	// Skipped when the layout has no such view; INVISIBLE keeps its space, so the row height
    	// stays the same.
    	View topline = view.findViewById(R.id.preference_topline);
    	if(topline != null)
    		topline.setVisibility(this.isShowTopLine ? View.VISIBLE : View.INVISIBLE);
    	
    	View bottomline = view.findViewById(R.id.preference_bottomline);
    	if(bottomline != null)
    		bottomline.setVisibility(this.isShowBottomLine ? View.VISIBLE : View.INVISIBLE);
    	
    	return view;
    }
}
