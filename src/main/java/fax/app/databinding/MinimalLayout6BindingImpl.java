/*
 * Keeps a `Cover_data` object and a fax cover form in step both ways. Setting the model with
 * `setData6` or changing it marks dirty bits in `mDirtyFlags`, which is guarded by
 * `synchronized(this)`. `requestRebind` then leads to `executeBindings`, which copies the model's
 * texts and check states into the views. In the other direction, each watched checkbox or text
 * field triggers its `InverseBindingListener`, which writes the view's current value back through
 * the matching `Cover_data` setter. The constructor must map the views, set the root tag and call
 * `invalidateAll` in that order, so the first binding pass both fills the views and installs the
 * listeners.
 */
package fax.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fax.app.Cover_data;
import fax.app.R;

/**
 * Binding for the sixth minimal cover layout; the view fields and `mData6` it fills are declared
 * in `MinimalLayout6Binding`.
 */
public class MinimalLayout6BindingImpl extends MinimalLayout6Binding {

    /**
     * No other layouts are included, so `mapBindings` has no nested bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids of views that have no binding expressions to fixed slots in the bindings array, so
     * the constructor can read them by index.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 14 to 29 are given out here; slots 0 to 13 are left for the views the layout marks
        // with binding tags, which `mapBindings` finds by those tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mainLinear, 14);
        sViewsWithIds.put(R.id.mainLinear2, 15);
        sViewsWithIds.put(R.id.txtfocus, 16);
        sViewsWithIds.put(R.id.btncntrycode, 17);
        sViewsWithIds.put(R.id.plus, 18);
        sViewsWithIds.put(R.id.imgContact, 19);
        sViewsWithIds.put(R.id.imgView, 20);
        sViewsWithIds.put(R.id.imgView1, 21);
        sViewsWithIds.put(R.id.txterror, 22);
        sViewsWithIds.put(R.id.textinput_to, 23);
        sViewsWithIds.put(R.id.textinput_from, 24);
        sViewsWithIds.put(R.id.textinput_subject, 25);
        sViewsWithIds.put(R.id.signature, 26);
        sViewsWithIds.put(R.id.linearSpace, 27);
        sViewsWithIds.put(R.id.logo, 28);
        sViewsWithIds.put(R.id.txtPages, 29);
    }

    /**
     * Walks the inflated view tree and fills an array of 30 slots, which is the highest index used
     * (29) plus one. If a new id is added above, this count must grow with it.
     */
    public MinimalLayout6BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Delegates so the filled array can be unpacked into the superclass fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }

    /**
     * Receives the mapped views, with each index matching either a tag number or a value in
     * `sViewsWithIds`.
     */
    private MinimalLayout6BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 1 as the local field count, which reserves a single observable slot (index 0) for
        // the `Cover_data` model. The casts must follow the superclass constructor's parameter
        // order; a wrong index gives a `ClassCastException` or wires the wrong view. Slot 0 is the
        // root card.
        super(bindingComponent, root, 1
                , (android.widget.ImageView) bindings[17]
                , (android.widget.CheckBox) bindings[7]
                , (android.widget.CheckBox) bindings[8]
                , (android.widget.CheckBox) bindings[9]
                , (android.widget.CheckBox) bindings[10]
                , (android.widget.EditText) bindings[11]
                , (android.widget.TextView) bindings[12]
                , (android.widget.EditText) bindings[6]
                , (android.widget.AutoCompleteTextView) bindings[1]
                , (android.widget.EditText) bindings[3]
                , (android.widget.TextView) bindings[13]
                , (android.widget.EditText) bindings[5]
                , (android.widget.EditText) bindings[4]
                , (android.widget.EditText) bindings[2]
                , (android.widget.ImageView) bindings[19]
                , (android.view.View) bindings[20]
                , (android.view.View) bindings[21]
                , (android.widget.LinearLayout) bindings[27]
                , (android.widget.ImageView) bindings[28]
                , (androidx.cardview.widget.CardView) bindings[0]
                , (android.widget.RelativeLayout) bindings[14]
                , (android.widget.LinearLayout) bindings[15]
                , (android.widget.TextView) bindings[18]
                , (android.widget.ImageView) bindings[26]
                , (com.google.android.material.textfield.TextInputLayout) bindings[24]
                , (com.google.android.material.textfield.TextInputLayout) bindings[25]
                , (com.google.android.material.textfield.TextInputLayout) bindings[23]
                , (android.widget.TextView) bindings[29]
                , (android.widget.TextView) bindings[22]
                , (android.widget.TextView) bindings[16]
        );
        // The tags on these views were only needed so `mapBindings` could find them; clearing them
        // leaves `getTag` free for the app.
        this.checkbox1.setTag(null);
        this.checkbox2.setTag(null);
        this.checkbox3.setTag(null);
        this.checkbox4.setTag(null);
        this.editComment.setTag(null);
        this.editDate.setTag(null);
        this.editEmail.setTag(null);
        this.editFaxNum.setTag(null);
        this.editFrom.setTag(null);
        this.editPages.setTag(null);
        this.editPhone.setTag(null);
        this.editSubject.setTag(null);
        this.editTo.setTag(null);
        this.mTempCard.setTag(null);
        // Links the root view to this binding, so later lookups on the root return this object.
        setRootTag(root);
        // Triggers the first full pass, so views are filled and the watchers are attached before
        // any user input.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs the bit. Bit 0x2 marks a full rebind, and any earlier bits
            // are dropped. This replaces the all-ones start value of the field, leaving only 0x2
            // after construction.
            mDirtyFlags = 0x2L;
        }
        // Schedules `executeBindings` instead of running it now, so several changes can fold into
        // one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 6 is accepted, the same id that `setData6` reports through
        // `notifyPropertyChanged`. For any other id this returns false and leaves everything
        // unchanged.
        if (6 == variableId) {
            setData6((fax.app.Cover_data) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData6(@Nullable fax.app.Cover_data Data6) {
        // Moves the change subscription in slot 0 to the new object, so its later notifications
        // reach `onFieldChange` with `localFieldId` 0. Passing null leaves the slot with nothing
        // to observe.
        updateRegistration(0, Data6);
        this.mData6 = Data6;
        synchronized(this) {
            // Bit 0x1 means the model changed; on its own it refreshes the view values but does
            // not reinstall the watchers.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding, not of the model, that its variable changed.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered field, so any other slot is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeData6((fax.app.Cover_data) object, fieldId);
        }
        return false;
    }
    private boolean onChangeData6(fax.app.Cover_data Data6, int fieldId) {
        // Only a change notice with field id 0 marks the binding dirty. A notice naming any other
        // single property returns false, and the views are not refreshed for it.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies the flags and clears them under the lock. A change that arrives while views are
        // being updated then sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views receive when `mData6` is null: every checkbox is
        // unchecked and every field gets null text.
        java.lang.String data6Date = null;
        boolean data6IsCheck3 = false;
        java.lang.String data6To = null;
        boolean data6IsCheck1 = false;
        java.lang.String data6Pages = null;
        java.lang.String data6Comment = null;
        java.lang.String data6Fax_num = null;
        java.lang.String data6Mail = null;
        java.lang.String data6From = null;
        java.lang.String data6Phone = null;
        java.lang.String data6Subject = null;
        boolean data6IsCheck2 = false;
        boolean data6IsCheck4 = false;
        fax.app.Cover_data data6 = mData6;

        // True for 0x1 (model changed), 0x2 (full rebind) or both. For example, after
        // `invalidateAll` the flags are 0x2, and 0x2 & 0x3 is not zero, so the values are read.
        if ((dirtyFlags & 0x3L) != 0) {



                // With no model the getters are skipped, and the null/false defaults above are
                // used.
                if (data6 != null) {
                    // read data6.date
                    data6Date = data6.getDate();
                    // read data6.check3
                    data6IsCheck3 = data6.isCheck3();
                    // read data6.to
                    data6To = data6.getTo();
                    // read data6.check1
                    data6IsCheck1 = data6.isCheck1();
                    // read data6.pages
                    data6Pages = data6.getPages();
                    // read data6.comment
                    data6Comment = data6.getComment();
                    // read data6.fax_num
                    data6Fax_num = data6.getFax_num();
                    // read data6.mail
                    data6Mail = data6.getMail();
                    // read data6.from
                    data6From = data6.getFrom();
                    // read data6.phone
                    data6Phone = data6.getPhone();
                    // read data6.subject
                    data6Subject = data6.getSubject();
                    // read data6.check2
                    data6IsCheck2 = data6.isCheck2();
                    // read data6.check4
                    data6IsCheck4 = data6.isCheck4();
                }
        }
        // Writes the model values to the views. The library adapters skip a view whose current
        // value already matches. Because of that, an inverse listener's write to the model does
        // not echo back and reset the cursor or loop. `editDate` gets its text here but no watcher
        // below, so edits to it are not written back to the model.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox1, data6IsCheck1);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox2, data6IsCheck2);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox3, data6IsCheck3);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox4, data6IsCheck4);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editComment, data6Comment);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editDate, data6Date);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editEmail, data6Mail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editFaxNum, data6Fax_num);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editFrom, data6From);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editPages, data6Pages);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editPhone, data6Phone);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editSubject, data6Subject);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editTo, data6To);
        }
        // Runs only when bit 0x2 is set, which `invalidateAll` does, so the listeners are attached
        // once per full invalidation rather than on every model change.
        if ((dirtyFlags & 0x2L) != 0) {

            // Only the inverse listener is passed; the plain checked-change callback is null.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkbox1, (android.widget.CompoundButton.OnCheckedChangeListener)null, checkbox1androidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkbox2, (android.widget.CompoundButton.OnCheckedChangeListener)null, checkbox2androidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkbox3, (android.widget.CompoundButton.OnCheckedChangeListener)null, checkbox3androidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkbox4, (android.widget.CompoundButton.OnCheckedChangeListener)null, checkbox4androidCheckedAttrChanged);
            // The before, on and after text callbacks are all null; the watcher serves only to
            // call the inverse listener whenever the text changes.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editComment, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editCommentandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editEmail, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editEmailandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editFaxNum, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editFaxNumandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editFrom, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editFromandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editPages, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editPagesandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editPhone, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editPhoneandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editSubject, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editSubjectandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTo, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editToandroidTextAttrChanged);
        }
    }
    /**
     * Pushes the user's tick on `checkbox1` into the model. If no model is set, the change stays
     * only in the view.
     */
    private InverseBindingListener checkbox1androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data6.check1
            boolean checkbox1IsChecked = checkbox1.isChecked();
            // data6 != null
            Cover_data Data6 = mData6;
            // data6 setter
            if (Data6 != null) {

                // The setter may notify the model's observers. With field id 0 that marks the
                // binding dirty again, and the next pass finds the checkbox already matching.
                Data6.setCheck1(checkbox1IsChecked);
            }
        }
    };
    /**
     * Same write-back as `checkbox1`, for `checkbox2` and `setCheck2`.
     */
    private InverseBindingListener checkbox2androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data6.check2
            boolean checkbox2IsChecked = checkbox2.isChecked();
            // data6 != null
            Cover_data Data6 = mData6;
            // data6 setter
            if (Data6 != null) {

                Data6.setCheck2(checkbox2IsChecked);
            }
        }
    };
    /**
     * Same write-back for `checkbox3`, feeding `setCheck3`.
     */
    private InverseBindingListener checkbox3androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data6.check3
            boolean checkbox3IsChecked = checkbox3.isChecked();
            // data6 != null
            Cover_data Data6 = mData6;
            // data6 setter
            if (Data6 != null) {

                Data6.setCheck3(checkbox3IsChecked);
            }
        }
    };
    /**
     * Same write-back for `checkbox4`, feeding `setCheck4`.
     */
    private InverseBindingListener checkbox4androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data6.check4
            boolean checkbox4IsChecked = checkbox4.isChecked();
            // data6 != null
            Cover_data Data6 = mData6;
            // data6 setter
            if (Data6 != null) {

                Data6.setCheck4(checkbox4IsChecked);
            }
        }
    };
    /**
     * Reads the comment field's text as a `String` on each change and stores it in the model.
     */
    private InverseBindingListener editCommentandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data6.comment
            java.lang.String editCommentTextString = TextViewBindingAdapter.getTextString(editComment);
            // data6 != null
            Cover_data Data6 = mData6;
            // data6 setter
            if (Data6 != null) {

                // Skipped when `mData6` is null, so text typed before a model is set is not kept
                // in any model.
                Data6.setComment(editCommentTextString);
            }
        }
    };
    /**
     * Copies the email field into the model's `mail` property; no format check happens here.
     */
    private InverseBindingListener editEmailandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data6.mail
            java.lang.String editEmailTextString = TextViewBindingAdapter.getTextString(editEmail);
            // data6 != null
            Cover_data Data6 = mData6;
            // data6 setter
            if (Data6 != null) {

                Data6.setMail(editEmailTextString);
            }
        }
    };
    /**
     * `editFaxNum` is an `AutoCompleteTextView`. Because that is a `TextView`, the same text
     * watcher and `getTextString` apply to it.
     */
    private InverseBindingListener editFaxNumandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data6.fax_num
            java.lang.String editFaxNumTextString = TextViewBindingAdapter.getTextString(editFaxNum);
            // data6 != null
            Cover_data Data6 = mData6;
            // data6 setter
            if (Data6 != null) {

                Data6.setFax_num(editFaxNumTextString);
            }
        }
    };
    /**
     * Copies the sender field into `from` after every keystroke.
     */
    private InverseBindingListener editFromandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data6.from
            java.lang.String editFromTextString = TextViewBindingAdapter.getTextString(editFrom);
            // data6 != null
            Cover_data Data6 = mData6;
            // data6 setter
            if (Data6 != null) {

                Data6.setFrom(editFromTextString);
            }
        }
    };
    /**
     * The page count stays a `String`, so nothing here parses or range-checks it.
     */
    private InverseBindingListener editPagesandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data6.pages
            java.lang.String editPagesTextString = TextViewBindingAdapter.getTextString(editPages);
            // data6 != null
            Cover_data Data6 = mData6;
            // data6 setter
            if (Data6 != null) {

                Data6.setPages(editPagesTextString);
            }
        }
    };
    /**
     * Copies the phone field into `phone` as raw text.
     */
    private InverseBindingListener editPhoneandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data6.phone
            java.lang.String editPhoneTextString = TextViewBindingAdapter.getTextString(editPhone);
            // data6 != null
            Cover_data Data6 = mData6;
            // data6 setter
            if (Data6 != null) {

                Data6.setPhone(editPhoneTextString);
            }
        }
    };
    /**
     * Copies the subject field into `subject`.
     */
    private InverseBindingListener editSubjectandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data6.subject
            java.lang.String editSubjectTextString = TextViewBindingAdapter.getTextString(editSubject);
            // data6 != null
            Cover_data Data6 = mData6;
            // data6 setter
            if (Data6 != null) {

                Data6.setSubject(editSubjectTextString);
            }
        }
    };
    /**
     * Copies the recipient field into `to`. Like every inverse listener here, it reads `mData6` at
     * call time, so it follows whichever model was set last.
     */
    private InverseBindingListener editToandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data6.to
            java.lang.String editToTextString = TextViewBindingAdapter.getTextString(editTo);
            // data6 != null
            Cover_data Data6 = mData6;
            // data6 setter
            if (Data6 != null) {

                Data6.setTo(editToTextString);
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
