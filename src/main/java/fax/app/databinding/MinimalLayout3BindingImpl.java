/*
 * Keeps a Cover_data object and the minimal_layout3 form in step in both directions. Construction
 * maps the view tree into a 31-slot array, casts each slot into the parent's fields, and then
 * calls invalidateAll. That first pass both fills the views and attaches listeners. Afterwards
 * setData3, or a whole-object change reported by the registered Cover_data, sets dirty bit 0x1 and
 * requests a rebind, and executeBindings copies the getters into the views. In the other
 * direction, each InverseBindingListener reads a check box or text field after the user edits it
 * and writes the value back through the matching Cover_data setter.
 */
package fax.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import fax.app.Cover_data;
import fax.app.R;

public class MinimalLayout3BindingImpl extends MinimalLayout3Binding  {

    /**
     * Null because this layout includes no nested layouts, so mapBindings has no child bindings to
     * resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to array slots for views that have an id but no bound expression. Slots 0 to
     * 13 go to the bound views instead; those are exactly the views whose tags the constructor
     * clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Numbering starts at 14 because slots 0 to 13 are taken by bound views. The highest slot
        // is 30 (logo), which is why mapBindings is given a size of 31.
        sViewsWithIds.put(R.id.mainLinear, 14);
        sViewsWithIds.put(R.id.ivFax, 15);
        sViewsWithIds.put(R.id.txtPages, 16);
        sViewsWithIds.put(R.id.txtfocus, 17);
        sViewsWithIds.put(R.id.btncntrycode, 18);
        sViewsWithIds.put(R.id.plus, 19);
        sViewsWithIds.put(R.id.imgContact, 20);
        sViewsWithIds.put(R.id.imgView, 21);
        sViewsWithIds.put(R.id.imgView1, 22);
        sViewsWithIds.put(R.id.txterror, 23);
        sViewsWithIds.put(R.id.textinput_to, 24);
        sViewsWithIds.put(R.id.textinput_from, 25);
        sViewsWithIds.put(R.id.textinput_subject, 26);
        sViewsWithIds.put(R.id.RG1, 27);
        sViewsWithIds.put(R.id.signature, 28);
        sViewsWithIds.put(R.id.linearSpace, 29);
        sViewsWithIds.put(R.id.logo, 30);
    }

    /**
     * mapBindings walks root once and returns an Object[31], indexed by the slot numbers above,
     * for the private constructor to unpack.
     */
    public MinimalLayout3BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private MinimalLayout3BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 1 as the local field count because only one observable is tracked: data3, at
        // local field id 0. Each cast picks a slot; for example RG1 comes from bindings[27], which
        // matches the R.id.RG1 entry in the static table. Instance field initializers, including
        // the listeners and the all-ones mDirtyFlags, run right after this call returns.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.CheckBox) bindings[9]
            , (android.widget.CheckBox) bindings[10]
            , (android.widget.CheckBox) bindings[11]
            , (android.widget.CheckBox) bindings[12]
            , (android.widget.EditText) bindings[13]
            , (android.widget.TextView) bindings[1]
            , (android.widget.EditText) bindings[8]
            , (android.widget.AutoCompleteTextView) bindings[3]
            , (android.widget.EditText) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[7]
            , (android.widget.EditText) bindings[6]
            , (com.google.android.material.textfield.TextInputEditText) bindings[4]
            , (android.widget.ImageView) bindings[20]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[22]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.ImageView) bindings[30]
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[19]
            , (android.widget.ImageView) bindings[28]
            , (com.google.android.material.textfield.TextInputLayout) bindings[25]
            , (com.google.android.material.textfield.TextInputLayout) bindings[26]
            , (com.google.android.material.textfield.TextInputLayout) bindings[24]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[17]
            );
        // Clears the tags the layout used to mark these views as bound, so tags read later by app
        // code do not hold binding markers.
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
        // Marks root as belonging to this binding, so a later bind on the same view finds the
        // existing binding instead of building another.
        setRootTag(root);
        // Until this call, mDirtyFlags still holds its all-ones start value. invalidateAll narrows
        // it to 0x2 and requests the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x2, the flag with no variable behind it. Plain assignment is
                // enough because 0x2 already triggers both blocks in executeBindings: view values
                // are tested against 0x3 and listeners against 0x2.
                mDirtyFlags = 0x2L;
        }
        // Only schedules a pass, so the views change when executeBindings runs, not during this
        // call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from any set or invalidate until executeBindings takes the flags, since that is
            // the only place they are reset to zero. The lock matches the one every writer holds.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 3 is the same id setData3 passes to notifyPropertyChanged for data3. Any other id
        // returns false, which tells the caller the variable does not belong to this layout. A
        // value that is not a Cover_data fails the cast.
        if (3 == variableId) {
            setData3((Cover_data) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData3(@Nullable Cover_data Data3) {
        // Must run before the field is replaced: it moves change tracking at local field 0 from
        // the old object to Data3, so edits to a discarded object no longer dirty this binding.
        updateRegistration(0, Data3);
        this.mData3 = Data3;
        synchronized(this) {
            // Bit 0x1 marks only the view values as stale. On the next pass, flags of 0x1 run the
            // value block but skip the listener block.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        // Views still show the old values after this returns, until the scheduled pass runs, or
        // until executePendingBindings is called.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base class calls this when a tracked observable reports a change. Local field 0 is
        // the Cover_data registered in setData3. Any other id returns false, meaning no rebind is
        // needed.
        switch (localFieldId) {
            case 0 :
                return onChangeData3((Cover_data) object, fieldId);
        }
        return false;
    }
    private boolean onChangeData3(Cover_data Data3, int fieldId) {
        // fieldId 0 is the id sent when the whole object is reported changed. A change reported
        // for a single property id returns false and sets no bit, so the views refresh only on a
        // whole-object notification or a new setData3.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags in one locked step means a change that arrives during this
        // pass sets a fresh bit and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are used when data3 is null, so setting null empties every bound text and
        // unchecks all four boxes.
        boolean data3Check4 = false;
        java.lang.String data3Phone = null;
        boolean data3Check3 = false;
        java.lang.String data3Subject = null;
        java.lang.String data3Mail = null;
        boolean data3Check2 = false;
        java.lang.String data3Pages = null;
        java.lang.String data3Fax_num = null;
        boolean data3Check1 = false;
        java.lang.String data3Comment = null;
        java.lang.String data3From = null;
        java.lang.String data3To = null;
        java.lang.String data3Date = null;
        // Read once into a local, so every getter in this pass is called on the same object even
        // if setData3 runs concurrently.
        fax.app.Cover_data data3 = mData3;

        // True for bit 0x1 (data3 replaced or changed) or bit 0x2 (full invalidate). Either way,
        // all thirteen values are read again.
        if ((dirtyFlags & 0x3L) != 0) {
                if (data3 != null) {
                    data3Check4 = data3.isCheck4();
                    data3Phone = data3.getPhone();
                    data3Check3 = data3.isCheck3();
                    data3Subject = data3.getSubject();
                    data3Mail = data3.getMail();
                    data3Check2 = data3.isCheck2();
                    data3Pages = data3.getPages();
                    data3Fax_num = data3.getFax_num();
                    data3Check1 = data3.isCheck1();
                    data3Comment = data3.getComment();
                    data3From = data3.getFrom();
                    data3To = data3.getTo();
                    data3Date = data3.getDate();
                }
        }
        // The binding adapters write only when the new value differs from what the view shows.
        // That keeps the cursor where it is and avoids a needless round trip through the inverse
        // listeners below.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox1, data3Check1);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox2, data3Check2);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox3, data3Check3);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox4, data3Check4);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editComment, data3Comment);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editDate, data3Date);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editEmail, data3Mail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editFaxNum, data3Fax_num);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editFrom, data3From);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editPages, data3Pages);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editPhone, data3Phone);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editSubject, data3Subject);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editTo, data3To);
        }
        // Only the invalidate bit attaches listeners, so they are installed on the first pass
        // rather than on every data change. editDate is set above but gets no watcher here, so
        // edits to it never reach data3.
        if ((dirtyFlags & 0x2L) != 0) {

            // The null argument means no plain check-change callback is added; each toggle reaches
            // the data only through the inverse listener.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkbox1, null, checkbox1androidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkbox2, null, checkbox2androidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkbox3, null, checkbox3androidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkbox4, null, checkbox4androidCheckedAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editComment, null, null, null, editCommentandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editEmail, null, null, null, editEmailandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editFaxNum, null, null, null, editFaxNumandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editFrom, null, null, null, editFromandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editPages, null, null, null, editPagesandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editPhone, null, null, null, editPhoneandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editSubject, null, null, null, editSubjectandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTo, null, null, null, editToandroidTextAttrChanged);
        }
    }
    /**
     * Runs when checkbox1's checked state changes and stores it in data3.check1. It reads mData3
     * at event time, so it follows whatever object was set most recently, even though it was
     * attached only once.
     */
    private InverseBindingListener checkbox1androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data3.check1
            boolean check1 = checkbox1.isChecked();
            // data3 = {fax.app.Cover_data}
            Cover_data data3 = mData3;
            // data3 != null
            boolean data3JavaLangObjectNull = false;
            // A null data3 is skipped because the listeners stay attached after setData3(null);
            // the change then lives only in the view.
            data3JavaLangObjectNull = (data3) != (null);
            if (data3JavaLangObjectNull) {
                data3.setCheck1(((boolean) (check1)));
            }
        }
    };
    /**
     * Same pattern for checkbox2: the checked state is copied into data3.check2 only when an
     * object is bound.
     */
    private InverseBindingListener checkbox2androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data3.check2
            boolean check2 = checkbox2.isChecked();
            // data3 = {fax.app.Cover_data}
            Cover_data data3 = mData3;
            // data3 != null
            boolean data3JavaLangObjectNull = false;
            data3JavaLangObjectNull = (data3) != (null);
            if (data3JavaLangObjectNull) {
                data3.setCheck2(((boolean) (check2)));
            }
        }
    };
    /**
     * Copies checkbox3's state into data3.check3; if the setter notifies observers of the whole
     * object, that only marks the views dirty again.
     */
    private InverseBindingListener checkbox3androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data3.check3
            boolean check3 = checkbox3.isChecked();
            // data3 = {fax.app.Cover_data}
            Cover_data data3 = mData3;
            // data3 != null
            boolean data3JavaLangObjectNull = false;
            data3JavaLangObjectNull = (data3) != (null);
            if (data3JavaLangObjectNull) {
                data3.setCheck3(((boolean) (check3)));
            }
        }
    };
    /**
     * Copies checkbox4's state into data3.check4 when data3 is present.
     */
    private InverseBindingListener checkbox4androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data3.check4
            boolean check4 = checkbox4.isChecked();
            // data3 = {fax.app.Cover_data}
            Cover_data data3 = mData3;
            // data3 != null
            boolean data3JavaLangObjectNull = false;
            data3JavaLangObjectNull = (data3) != (null);
            if (data3JavaLangObjectNull) {
                data3.setCheck4(((boolean) (check4)));
            }
        }
    };
    /**
     * getTextString turns the view's current text into a String, which is passed to setComment on
     * every text change, not only when editing ends.
     */
    private InverseBindingListener editCommentandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data3.comment
            java.lang.String dataComment = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editComment);
            // data3 = {fax.app.Cover_data}
            Cover_data data3 = mData3;
            // data3 != null
            boolean data3JavaLangObjectNull = false;
            data3JavaLangObjectNull = (data3) != (null);
            if (data3JavaLangObjectNull) {
                data3.setComment(((java.lang.String) (dataComment)));
            }
        }
    };
    /**
     * Pushes editEmail's text into data3.mail on each text change.
     */
    private InverseBindingListener editEmailandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data3.mail
            java.lang.String dataMail = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editEmail);
            // data3 = {fax.app.Cover_data}
            Cover_data data3 = mData3;
            // data3 != null
            boolean data3JavaLangObjectNull = false;
            data3JavaLangObjectNull = (data3) != (null);
            if (data3JavaLangObjectNull) {
                data3.setMail(((java.lang.String) (dataMail)));
            }
        }
    };
    /**
     * Pushes the typed fax number into data3.fax_num. Text inserted by picking an auto-complete
     * suggestion also reaches this listener through the text watcher.
     */
    private InverseBindingListener editFaxNumandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data3.fax_num
            java.lang.String dataFaxNum = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editFaxNum);
            // data3 = {fax.app.Cover_data}
            Cover_data data3 = mData3;
            // data3 != null
            boolean data3JavaLangObjectNull = false;
            data3JavaLangObjectNull = (data3) != (null);
            if (data3JavaLangObjectNull) {
                data3.setFax_num(((java.lang.String) (dataFaxNum)));
            }
        }
    };
    /**
     * Pushes editFrom's text into data3.from whenever it changes and an object is bound.
     */
    private InverseBindingListener editFromandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data3.from
            java.lang.String dataFrom = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editFrom);
            // data3 = {fax.app.Cover_data}
            Cover_data data3 = mData3;
            // data3 != null
            boolean data3JavaLangObjectNull = false;
            data3JavaLangObjectNull = (data3) != (null);
            if (data3JavaLangObjectNull) {
                data3.setFrom(((java.lang.String) (dataFrom)));
            }
        }
    };
    /**
     * editPages is declared as a TextView, yet a watcher is attached, so any programmatic text
     * change on it is still copied into data3.pages.
     */
    private InverseBindingListener editPagesandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data3.pages
            java.lang.String dataPages = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editPages);
            // data3 = {fax.app.Cover_data}
            Cover_data data3 = mData3;
            // data3 != null
            boolean data3JavaLangObjectNull = false;
            data3JavaLangObjectNull = (data3) != (null);
            if (data3JavaLangObjectNull) {
                data3.setPages(((java.lang.String) (dataPages)));
            }
        }
    };
    /**
     * Pushes editPhone's text into data3.phone on each change.
     */
    private InverseBindingListener editPhoneandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data3.phone
            java.lang.String dataPhone = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editPhone);
            // data3 = {fax.app.Cover_data}
            Cover_data data3 = mData3;
            // data3 != null
            boolean data3JavaLangObjectNull = false;
            data3JavaLangObjectNull = (data3) != (null);
            if (data3JavaLangObjectNull) {
                data3.setPhone(((java.lang.String) (dataPhone)));
            }
        }
    };
    /**
     * Pushes editSubject's text into data3.subject on each change.
     */
    private InverseBindingListener editSubjectandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data3.subject
            java.lang.String dataSubject = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editSubject);
            // data3 = {fax.app.Cover_data}
            Cover_data data3 = mData3;
            // data3 != null
            boolean data3JavaLangObjectNull = false;
            data3JavaLangObjectNull = (data3) != (null);
            if (data3JavaLangObjectNull) {
                data3.setSubject(((java.lang.String) (dataSubject)));
            }
        }
    };
    /**
     * Pushes editTo's text into data3.to; editTo is the Material text field, and it is read like
     * any other TextView.
     */
    private InverseBindingListener editToandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data3.to
            java.lang.String dataTo = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editTo);
            // data3 = {fax.app.Cover_data}
            Cover_data data3 = mData3;
            // data3 != null
            boolean data3JavaLangObjectNull = false;
            data3JavaLangObjectNull = (data3) != (null);
            if (data3JavaLangObjectNull) {
                data3.setTo(((java.lang.String) (dataTo)));
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data3
        flag 1 (0x2L): null
    flag mapping end*/
}
