/*
 * Keeps a persisted string choice and shows an icon for it in the preference row and in a
 * single-choice dialog. The constructor stores the AttributeSet, and onSetInitialValue later reads
 * imageTag, summaryDefault and imageDefault from it before setting the summary and imageRes.
 * onBindView then puts an ImageView showing imageRes into the row. onPrepareDialogBuilder takes a
 * snapshot of entry values, labels and the checked index, and imageAdapter reads that snapshot to
 * draw rows. A row tap reaches onClick, which stores the value and calls setValue to refresh
 * summary and icon; setValue and Update write to that ImageView, so they expect onBindView to have
 * run first.
 */
package com.rendatix.rain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

/**
 * ListPreference that shows an image beside each entry and beside the summary. The image is the
 * raw resource named imageTag followed by the entry value.
 */
public class imList extends ListPreference {

    /**
     * Filled in onPrepareDialogBuilder, so this and listNames stay null until the dialog has been
     * prepared once; imageAdapter and onClick index into them.
     */
    public CharSequence listValues[];
    public CharSequence listNames[];
    public String imageTag;
    String imgDef;
    public String summDef;
    private Context cnx;
    private ImageView imageP;
    /**
     * Row index drawn as checked in the dialog; stays 0 when the stored value matches no entry.
     */
    public int checked_item;
    private String summar;
    /**
     * Resource id for the row icon; getIdentifier gives 0 when the name does not resolve.
     */
    private int imageRes;
    /**
     * Kept from the constructor because the custom attributes are read later, in
     * onSetInitialValue.
     */
    private AttributeSet attrs;
    /**
     * Used as the package part of every "<package>:raw/<name>" lookup in this class.
     */
    private String PACKAGE_NAME;
    private String stateToSave;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        ViewGroup vg = (ViewGroup) view;
        // A recycled row still holds the image of its last bind.
        vg.removeView(vg.findViewWithTag(imList.class));
        imageP = new ImageView(getContext());
        imageP.setTag(imList.class);
        imageP.setPadding(8, 8, 8, 8);
        imageP.setBackgroundColor(Color.TRANSPARENT);
        // Inserting at childCount - 1 places the image just before the row's last child; with 3
        // children it takes index 2 and the old last child moves to index 3.
        vg.addView(imageP, vg.getChildCount() - 1);
        imageP.setImageResource(imageRes);

        vg.invalidate();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray string, int index) {
        // Gives the XML default as a String, which onSetInitialValue casts and uses as
        // defaultValue.
        return string.getString(index);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        listValues = this.getEntryValues();
        listNames = this.getEntries();

        checked_item = 0;
        // Reads shared preferences directly, with "1" when the key is absent; the loop keeps the
        // first match, so with values {"1","2","3"} and "3" stored, checked_item becomes 2.
        String selectedValue = getSharedPreferences().getString(getKey(), "1");
        for (int i = 0; i < listValues.length; i++) {
            if (listValues[i].equals(selectedValue)) {
                checked_item = i;
                break;
            }
        }
        imageAdapter adapter = new imageAdapter();
        // Passing this as listener sends row taps to onClick; clearing the positive button leaves
        // a row tap as the only way to choose.
        builder.setSingleChoiceItems(adapter, checked_item, this);
        builder.setPositiveButton(null, null);
    }


    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        imageTag = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.rendatix.rain", "imageTag");
        summDef = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.rendatix.rain", "summaryDefault");
        // A value such as "@" followed by a decimal or 0x-prefixed resource id is decoded and
        // replaced with that string resource.
        if (summDef != null && summDef.charAt(0) == '@')
            summDef = cnx.getString(Integer.decode(summDef.substring(1)));
        imgDef = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.rendatix.rain", "imageDefault");
        if (restoreValue) {

            // getPersistedString falls back to defaultValue when nothing is stored.
            String value = getPersistedString((String) defaultValue);
            try {
                // findIndexOfValue returns -1 for an unknown value, and indexing with -1 throws,
                // so the catch below handles unknown values with summaryDefault and the image
                // named imageDefault.
                setSummary(this.getEntries()[this.findIndexOfValue(value)]);

                // With imageTag "drop" and value "2" this resolves "<package>:raw/drop2".
                // getIdentifier returns 0 when no such resource exists.
                imageRes = cnx.getResources().getIdentifier(PACKAGE_NAME + ":raw/" + imageTag + value, null, null);
            } catch (ArrayIndexOutOfBoundsException e) {
                setSummary(summDef);
                imageRes = cnx.getResources().getIdentifier(PACKAGE_NAME + ":raw/" + imgDef, null, null);
            }
        } else // no persisted value, so the default is stored here
        {
            String value = (String) defaultValue;
            setSummary(this.getEntries()[this.findIndexOfValue(value)]);
            // Stores the default so later getPersistedString calls find it.
            persistString(value);
            imageRes = cnx.getResources().getIdentifier(PACKAGE_NAME + ":raw/" + imageTag + value, null, null);
        }
    }

    /**
     * Re-reads the stored value ("1" if none) and refreshes summary and icon, with the same
     * fallback as onSetInitialValue.
     */
    public void Update() {
        String value = getPersistedString("1");
        try {
            setSummary(this.getEntries()[this.findIndexOfValue(value)]);
            imageRes = cnx.getResources().getIdentifier(PACKAGE_NAME + ":raw/" + imageTag + value, null, null);
        } catch (ArrayIndexOutOfBoundsException e) {
            setSummary(summDef);
            imageRes = cnx.getResources().getIdentifier(PACKAGE_NAME + ":raw/" + imgDef, null, null);
        }
        imageP.setImageResource(imageRes);
    }

    public imList(Context context, AttributeSet attrs) {
        super(context, attrs);
        cnx = context;
        this.attrs = attrs;
        // Taken from the application context, so resource lookups use the app's own package name.
        PACKAGE_NAME = cnx.getApplicationContext().getPackageName();
    }

    @Override
    public void setValue(String value) {
        // The superclass stores the value, so getEntry below returns the label for it.
        super.setValue(value);
        imageRes = cnx.getResources().getIdentifier(PACKAGE_NAME + ":raw/" + imageTag + value, null, null);
        setSummary(getEntry());
        imageP.setImageResource(imageRes);
    }


    /**
     * Adds one string to the base preference state; the parcel constructor reads fields back in
     * the order writeToParcel wrote them.
     */
    static class SavedState extends Preference.BaseSavedState {
        String stateToSave;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Must come after super(in), matching writeToParcel, which writes the base state
            // before the string.
            stateToSave = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(stateToSave);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        ss.stateToSave = this.stateToSave;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State not made by onSaveInstanceState here goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.stateToSave = ss.stateToSave;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Dialog buttons report negative which values, so only real row positions are handled.
        if ((which >= 0) && (which < listValues.length)) {

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(this.getKey(), listValues[which].toString());
            // commit writes synchronously, so the value is stored before the dialog closes;
            // setValue then stores it again through the preference and updates summary and icon.
            editor.commit();
            dialog.dismiss();
            setValue(listValues[which].toString());
        }
    }

    /**
     * Reads listValues and listNames, which are filled in onPrepareDialogBuilder before this
     * adapter is created.
     */
    public class imageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listValues.length;
        }

        @Override
        public Object getItem(int position) {
            return listValues[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Inflates only when no recycled row is given; the layout must hold a CheckedTextView
            // with id text1 and an ImageView with id icon.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.imlist_layout, parent, false);

            }

            if (v != null) {
                final CheckedTextView tv = (CheckedTextView) v.findViewById(android.R.id.text1);
                tv.setText(listNames[position]);

                // Each row resolves its own icon from imageTag plus that row's value, as the
                // summary image does.
                int entryImage = cnx.getResources().getIdentifier(PACKAGE_NAME + ":raw/" + imageTag + listValues[position], null, null);

                final ImageView iv = (ImageView) v.findViewById(android.R.id.icon);
                iv.setImageResource(entryImage);

                // Recycled rows keep their last checked state, so both branches set it.
                if (position == checked_item) {
                    tv.setChecked(true);
                } else {
                    tv.setChecked(false);
                }

            }

            return v;
        }
    }
}
