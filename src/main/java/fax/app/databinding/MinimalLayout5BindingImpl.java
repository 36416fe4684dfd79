/*
 * Keeps a Cover_data object and a cover-sheet form in step in both directions. Four checkboxes and
 * nine text views show the object's values, and user edits to all of them except editDate are
 * written back to the object. setData5 registers the object for change notifications and marks a
 * dirty bit. executeBindings later takes the dirty bits under the instance lock, reads every
 * property once and pushes the values to the views. Bit 0x1 means the object changed and bit 0x2
 * means a full refresh; only a full refresh attaches the write-back listeners, so the
 * constructor's invalidateAll must run before edits reach the object.
 */
package fax.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fax.app.Cover_data;
import fax.app.R;

public class MinimalLayout5BindingImpl extends MinimalLayout5Binding  {

    /**
     * No included sub-layouts are handed to mapBindings, so this argument stays null.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id that carries no binding expression to its slot in the array filled by
        // mapBindings. Slots 14 to 28 follow the expression-bound views, which hold slots 0 to 13
        // (0 is the root card, 1 to 9 the text views, 10 to 13 the checkboxes).
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.mainLinear, 14);
        sViewsWithIds.put(R.id.txtfocus, 15);
        sViewsWithIds.put(R.id.btncntrycode, 16);
        sViewsWithIds.put(R.id.plus, 17);
        sViewsWithIds.put(R.id.imgContact, 18);
        sViewsWithIds.put(R.id.imgView, 19);
        sViewsWithIds.put(R.id.imgView1, 20);
        sViewsWithIds.put(R.id.txterror, 21);
        sViewsWithIds.put(R.id.textinput_to, 22);
        sViewsWithIds.put(R.id.textinput_from, 23);
        sViewsWithIds.put(R.id.textinput_subject, 24);
        sViewsWithIds.put(R.id.signature, 25);
        sViewsWithIds.put(R.id.linearSpace, 26);
        sViewsWithIds.put(R.id.txtPages, 27);
        sViewsWithIds.put(R.id.logo, 28);
    }
    // Inverse Binding Event Handlers
    private InverseBindingListener checkbox1androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data5.check1
            boolean check10 = checkbox1.isChecked();
            // data5
            Cover_data data5 = mData5;
            // data5.check1 = check10
            if (data5 != null) {
                data5.setCheck1(check10);
            }
        }
    };
    private InverseBindingListener checkbox2androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data5.check2
            boolean check20 = checkbox2.isChecked();
            // data5
            Cover_data data5 = mData5;
            // data5.check2 = check20
            if (data5 != null) {
                data5.setCheck2(check20);
            }
        }
    };
    private InverseBindingListener checkbox3androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data5.check3
            boolean check30 = checkbox3.isChecked();
            // data5
            Cover_data data5 = mData5;
            // data5.check3 = check30
            if (data5 != null) {
                data5.setCheck3(check30);
            }
        }
    };
    private InverseBindingListener checkbox4androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data5.check4
            boolean check40 = checkbox4.isChecked();
            // data5
            Cover_data data5 = mData5;
            // data5.check4 = check40
            if (data5 != null) {
                data5.setCheck4(check40);
            }
        }
    };
    /**
     * Text fields read their content through TextViewBindingAdapter.getTextString, which hands the
     * setter the view's text as a String.
     */
    private InverseBindingListener editCommentandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data5.comment
            String comment1 = TextViewBindingAdapter.getTextString(editComment);
            // data5
            Cover_data data5 = mData5;
            // data5.comment = comment1
            if (data5 != null) {
                data5.setComment(comment1);
            }
        }
    };
    private InverseBindingListener editEmailandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data5.mail
            String mailValue = TextViewBindingAdapter.getTextString(editEmail);
            // data5
            Cover_data data5 = mData5;
            // data5.mail = mailValue
            if (data5 != null) {
                data5.setMail(mailValue);
            }
        }
    };
    private InverseBindingListener editFaxNumandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data5.fax_num
            String fax_numValue = TextViewBindingAdapter.getTextString(editFaxNum);
            // data5
            Cover_data data5 = mData5;
            // data5.fax_num = fax_numValue
            if (data5 != null) {
                data5.setFax_num(fax_numValue);
            }
        }
    };
    private InverseBindingListener editFromandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data5.from
            String fromValue = TextViewBindingAdapter.getTextString(editFrom);
            // data5
            Cover_data data5 = mData5;
            // data5.from = fromValue
            if (data5 != null) {
                data5.setFrom(fromValue);
            }
        }
    };
    /**
     * Pages is stored as typed, as a String, with no numeric parsing here.
     */
    private InverseBindingListener editPagesandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data5.pages
            String pages = TextViewBindingAdapter.getTextString(editPages);
            // data5
            Cover_data data5 = mData5;
            // data5.pages = pages
            if (data5 != null) {
                data5.setPages(pages);
            }
        }
    };
    private InverseBindingListener editPhoneandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data5.phone
            String phone = TextViewBindingAdapter.getTextString(editPhone);
            // data5
            Cover_data data5 = mData5;
            // data5.phone = phone
            if (data5 != null) {
                data5.setPhone(phone);
            }
        }
    };
    private InverseBindingListener editSubjectandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data5.subject
            String subjectValue = TextViewBindingAdapter.getTextString(editSubject);
            // data5
            Cover_data data5 = mData5;
            // data5.subject = subjectValue
            if (data5 != null) {
                data5.setSubject(subjectValue);
            }
        }
    };
    /**
     * editTo is the last write-back listener. editDate has none, so its text only flows from the
     * object to the view.
     */
    private InverseBindingListener editToandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data5.to
            String toValue = TextViewBindingAdapter.getTextString(editTo);
            // data5
            Cover_data data5 = mData5;
            // data5.to = toValue
            if (data5 != null) {
                data5.setTo(toValue);
            }
        }
    };
    // Guard flags
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the root view tree and fills a 29-slot array that the private constructor
     * splits into the typed view fields.
     */
    public MinimalLayout5BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    /**
     * A local field count of 1 matches the single observable tracked, the Cover_data at local id
     * 0. Each cast must match the view type in the layout, or construction throws
     * ClassCastException.
     */
    private MinimalLayout5BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[16]
            , (android.widget.CheckBox) bindings[10]
            , (android.widget.CheckBox) bindings[11]
            , (android.widget.CheckBox) bindings[12]
            , (android.widget.CheckBox) bindings[13]
            , (android.widget.EditText) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.EditText) bindings[6]
            , (androidx.appcompat.widget.AppCompatAutoCompleteTextView) bindings[1]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[2]
            , (android.widget.ImageView) bindings[18]
            , (android.view.View) bindings[19]
            , (android.view.View) bindings[20]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.ImageView) bindings[28]
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[17]
            , (android.widget.ImageView) bindings[25]
            , (com.google.android.material.textfield.TextInputLayout) bindings[23]
            , (com.google.android.material.textfield.TextInputLayout) bindings[24]
            , (com.google.android.material.textfield.TextInputLayout) bindings[22]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[15]
            );
        // Clears the tags on the expression-bound views. setRootTag then records this binding on
        // the root view.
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
        setRootTag(root);
        // Replaces the all-ones starting flags with 0x2, so the first executeBindings both pushes
        // values (empty and unchecked while no object is set) and attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns rather than ORs. A pending 0x1 needs no separate bit because the 0x3 mask in
        // executeBindings already covers a full refresh.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work. Once it resets the flags to 0,
            // this returns false.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 5 is the only one this layout accepts; any other id returns false so the
        // caller knows the variable does not belong here. A value with id 5 that is not a
        // Cover_data fails the cast with ClassCastException.
        if (5 == variableId) {
            setData5((Cover_data) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData5(@Nullable Cover_data Data5) {
        // Registers for change notifications at local field 0 before storing the field, so later
        // property changes arrive in onFieldChange. The registration at local field 0 replaces the
        // one held for any earlier object.
        updateRegistration(0, Data5);
        this.mData5 = Data5;
        synchronized(this) {
            // Sets only bit 0x1, so the next pass refreshes view values without attaching
            // listeners again.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that variable 5 changed. requestRebind then schedules
        // executeBindings instead of running it on the spot.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the Cover_data registered in setData5. No other local ids are
        // registered, so every other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeData5((Cover_data) object, fieldId);
        }
        return false;
    }
    private boolean onChangeData5(Cover_data Data5, int fieldId) {
        // Only field id 0 marks the binding dirty. Changes reported with any other property id
        // return false and leave the views untouched.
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
        // Copies and clears the flags inside the lock. A change that arrives while the views are
        // being updated sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when no Cover_data is bound: null text and unchecked boxes. A null
        // mData5 therefore clears the form on the next pass.
        java.lang.String dataFrom = null;
        boolean dataCheck1 = false;
        boolean dataCheck3 = false;
        java.lang.String dataSubject = null;
        java.lang.String dataPages = null;
        java.lang.String dataDate = null;
        java.lang.String dataPhone = null;
        java.lang.String dataMail = null;
        boolean dataCheck2 = false;
        java.lang.String dataFax_num = null;
        java.lang.String dataTo = null;
        boolean dataCheck4 = false;
        java.lang.String dataComment = null;
        fax.app.Cover_data dataData5 = mData5;

        // The 0x3 mask catches both an object change and a full refresh. For example, flags 0x1
        // give 0x1 & 0x3 = 1, so the values are re-read. Flags 0x2 give 2, so both this block and
        // the listener block below run.
        if ((dirtyFlags & 0x3L) != 0) {



                if (dataData5 != null) {
                    // read data5.from
                    dataFrom = dataData5.getFrom();
                    // read data5.check1
                    dataCheck1 = dataData5.isCheck1();
                    // read data5.check3
                    dataCheck3 = dataData5.isCheck3();
                    // read data5.subject
                    dataSubject = dataData5.getSubject();
                    // read data5.pages
                    dataPages = dataData5.getPages();
                    // read data5.date
                    dataDate = dataData5.getDate();
                    // read data5.phone
                    dataPhone = dataData5.getPhone();
                    // read data5.mail
                    dataMail = dataData5.getMail();
                    // read data5.check2
                    dataCheck2 = dataData5.isCheck2();
                    // read data5.fax_num
                    dataFax_num = dataData5.getFax_num();
                    // read data5.to
                    dataTo = dataData5.getTo();
                    // read data5.check4
                    dataCheck4 = dataData5.isCheck4();
                    // read data5.comment
                    dataComment = dataData5.getComment();
                }
        }
        // Uses the same mask as the read step, so every checkbox and text view is reassigned
        // whenever the properties were read.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox1, dataCheck1);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox2, dataCheck2);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox3, dataCheck3);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox4, dataCheck4);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editComment, dataComment);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editDate, dataDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editEmail, dataMail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editFaxNum, dataFax_num);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editFrom, dataFrom);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editPages, dataPages);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editPhone, dataPhone);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editSubject, dataSubject);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editTo, dataTo);
        }
        // Listeners are attached only on a full refresh (0x2), never by setData5 alone. They stay
        // valid when the bound object is swapped because each one reads mData5 at call time.
        if ((dirtyFlags & 0x2L) != 0) {

            // Passing null for the ordinary listeners leaves only the write-back listener
            // installed on each view.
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
    /* flag mapping
        flag 0 (0x1L): data5
        flag 1 (0x2L): null
    flag mapping end*/
}
