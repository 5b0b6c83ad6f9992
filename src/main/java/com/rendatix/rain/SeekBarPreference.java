/*
 * A preference row with a seek bar whose value range is offset by min: the bar runs from 0 to
 * max-min, and the shown and stored value is the bar position plus min. The range, the default and
 * the description come from attributes in the app's XML namespace. The view is built from the
 * value in SharedPreferences. The label updates while dragging, and the value is committed only
 * when the touch ends.
 */
package com.rendatix.rain;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener    
{  
    //Layout Widgets  
    private TextView valueTextView;  
    /**
     * Kept from the constructor and used to resolve a description given as a string resource
     * reference.
     */
    private Context mContext;  
    private String description;
    //Default value from xml  
    private int currentValue;  
   
    private int max,min,opisID=0;  
   
    public SeekBarPreference(Context context, AttributeSet attrs)  
    {  
        super(context, attrs);  
       
        mContext = context;  
       
        //Read parameters from xml  
        max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.rendatix.rain", "maxValue", 10);  
        min = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.rendatix.rain", "minValue", 1);  
        currentValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.rendatix.rain", "defValue", 3);  
        description = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.rendatix.rain", "opisanie");
       // a value like "@123" is a string resource id
       if(description.charAt(0)=='@'){
        // Integer.decode takes the id text after '@' as decimal, or hex with a 0x prefix.
        description=mContext.getString(Integer.decode(description.substring(1)).intValue());}
    }   
    /**
     * Only affects views created after the call, since onCreateView reads max and min; it always
     * returns 0.
     */
    public int setMax(int m){
    	max=m;    	
    	return 0;
    }
    public int setMin(int m){
    	min=m;    	
    	return 0;
    }
    @Override  
    protected View onCreateView(ViewGroup parent)  
    {  
    	 SharedPreferences settings = getSharedPreferences();
         // The stored value is in offset units; currentValue is only the fallback when the key is
         // unset.
         int progress = settings.getInt(getKey(), this.currentValue);
        
         LayoutInflater LI=LayoutInflater.from(getContext());
         LinearLayout  LM = (LinearLayout)LI.inflate(R.layout.seek_bar_preference_layout,null);
         ((TextView)LM.findViewById(R.id.title)).setText(getTitle());
         ((TextView)LM.findViewById(R.id.opisanie)).setText(description);
         SeekBar mSeekBar = (SeekBar)LM.findViewById(R.id.seekBar);
  
         
         // Example: min 1, max 10 and a stored value of 3 give a bar maximum of 9, progress 2 and
         // a label of "3".
         mSeekBar.setMax(max - min);
         mSeekBar.setProgress(progress - min);
         mSeekBar.setOnSeekBarChangeListener(this);
          
         this.valueTextView =(TextView) LM.findViewById(R.id.value);valueTextView.setText(progress + "");
         
         LM.invalidate();
      return LM; 
    }  
   
    @Override  
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch)  
    {  
            // Only the label changes during a drag; nothing is saved until tracking stops.
            int newValue1 = min + newValue;  
            valueTextView.setText(newValue1 + "");  
            valueTextView.invalidate();
    }  
  
    public void onStartTrackingTouch(SeekBar seek)  
    {  
        // not used  
    }  
   
    public void onStopTrackingTouch(SeekBar seek)  
    {  
        // currentValue takes the raw bar position, while the saved value adds min back.
        currentValue = seek.getProgress();  
        updatePreference(currentValue + min);  
        
        // Called after the commit so the preference redraws from the saved value.
        notifyChanged();  

    }  
   
    private void updatePreference(int newValue)  
    {  
        SharedPreferences.Editor editor = getEditor();  
        editor.putInt(getKey(), newValue);  
        editor.commit();  
    }  
}
