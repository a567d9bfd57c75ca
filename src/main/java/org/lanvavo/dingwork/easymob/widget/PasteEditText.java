/*
 * EditText that blanks its content when the text starts with the EASEMOBIMG prefix, and declines a
 * paste when the clipboard holds no text. Each constructor keeps its context in a field.
 */
package org.lanvavo.dingwork.easymob.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasteEditText extends EditText {
    private Context context;
    
    public PasteEditText(Context context) {
        super(context);
        this.context = context;
    }
    public PasteEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }
    public PasteEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    @Override
     protected void onTextChanged(CharSequence text, int start,
             int lengthBefore, int lengthAfter) {
         // Copied image placeholders are not kept as text
         if(!TextUtils.isEmpty(text)){
             if(text.toString().startsWith("EASEMOBIMG")){
                 // setText calls onTextChanged again with empty text, which the isEmpty check
                 // skips, so this nests only one level deep.
                 setText("");
             }
         }
         super.onTextChanged(text, start, lengthBefore, lengthAfter);
     }
 	@SuppressLint("NewApi")
	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
		        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		        // Returning false reports the paste as unhandled and skips the base paste; every
		        // other menu id goes straight to the base class.
		        if(clipboard == null || clipboard.getText() == null)
		        		return false;
		}
		return super.onTextContextMenuItem(id);
	}
}
