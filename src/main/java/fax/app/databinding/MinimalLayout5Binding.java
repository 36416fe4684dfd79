/*
 * Abstract binding for the minimal_layout5 layout. It holds final references to the card's
 * widgets, handed in once by a subclass constructor, and the bindable Cover_data slot mData5 that
 * the subclass's setData5 fills. Static inflate and bind methods create a binding for
 * R.layout.minimal_layout5 or attach one to an existing view; the short forms use the default
 * binding component.
 */
package fax.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import fax.app.R;

/**
 * The concrete value and listener work lives in a subclass, since the constructor is protected and
 * setData5 is abstract.
 */
public abstract class MinimalLayout5Binding extends ViewDataBinding {
  
    /**
     * The parameter order is the contract with the subclass, which casts each slot of its bindings
     * array in this order. Reordering parameters would put views into the wrong fields or fail a
     * cast. _localFieldCount is the number of observable objects the subclass tracks.
     */
    protected MinimalLayout5Binding(Object _bindingComponent, View _root, int _localFieldCount, ImageView btncntrycode, CheckBox checkbox1, CheckBox checkbox2, CheckBox checkbox3, CheckBox checkbox4, EditText editComment, TextView editDate, EditText editEmail, AppCompatAutoCompleteTextView editFaxNum, EditText editFrom, TextView editPages, EditText editPhone, EditText editSubject, EditText editTo, ImageView imgContact, View imgView, View imgView1, LinearLayout linearSpace, ImageView logo, CardView mTempCard, LinearLayout mainLinear, TextView plus, ImageView signature, TextInputLayout textinputFrom, TextInputLayout textinputSubject, TextInputLayout textinputTo, TextView txtPages, TextView txterror, TextView txtfocus) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btncntrycode = btncntrycode;
        this.checkbox1 = checkbox1;
        this.checkbox2 = checkbox2;
        this.checkbox3 = checkbox3;
        this.checkbox4 = checkbox4;
        this.editComment = editComment;
        this.editDate = editDate;
        this.editEmail = editEmail;
        this.editFaxNum = editFaxNum;
        this.editFrom = editFrom;
        this.editPages = editPages;
        this.editPhone = editPhone;
        this.editSubject = editSubject;
        this.editTo = editTo;
        this.imgContact = imgContact;
        this.imgView = imgView;
        this.imgView1 = imgView1;
        this.linearSpace = linearSpace;
        this.logo = logo;
        this.mTempCard = mTempCard;
        this.mainLinear = mainLinear;
        this.plus = plus;
        this.signature = signature;
        this.textinputFrom = textinputFrom;
        this.textinputSubject = textinputSubject;
        this.textinputTo = textinputTo;
        this.txtPages = txtPages;
        this.txterror = txterror;
        this.txtfocus = txtfocus;
    }
    /**
     * The subclass decides how a new Cover_data is stored in mData5 and pushed into the views;
     * null is allowed.
     */
    public abstract void setData5(@Nullable fax.app.Cover_data data5);
    /**
     * Returns the current data object, which is null until setData5 has been called.
     */
    @Nullable
    public fax.app.Cover_data getData5() {
        return mData5;
    }
    @Bindable
    @Nullable
    protected fax.app.Cover_data mData5;
    /**
     * Widget references are final and fixed at construction, so they stay valid for the life of
     * the binding.
     */
    @NonNull
    public final ImageView btncntrycode;
    @NonNull
    public final CheckBox checkbox1;
    @NonNull
    public final CheckBox checkbox2;
    @NonNull
    public final CheckBox checkbox3;
    @NonNull
    public final CheckBox checkbox4;
    @NonNull
    public final EditText editComment;
    @NonNull
    public final TextView editDate;
    @NonNull
    public final EditText editEmail;
    @NonNull
    public final AppCompatAutoCompleteTextView editFaxNum;
    @NonNull
    public final EditText editFrom;
    @NonNull
    public final TextView editPages;
    @NonNull
    public final EditText editPhone;
    @NonNull
    public final EditText editSubject;
    @NonNull
    public final EditText editTo;
    @NonNull
    public final ImageView imgContact;
    @NonNull
    public final View imgView;
    @NonNull
    public final View imgView1;
    @NonNull
    public final LinearLayout linearSpace;
    @NonNull
    public final ImageView logo;
    @NonNull
    public final CardView mTempCard;
    @NonNull
    public final LinearLayout mainLinear;
    @NonNull
    public final TextView plus;
    @NonNull
    public final ImageView signature;
    @NonNull
    public final TextInputLayout textinputFrom;
    @NonNull
    public final TextInputLayout textinputSubject;
    @NonNull
    public final TextInputLayout textinputTo;
    @NonNull
    public final TextView txtPages;
    @NonNull
    public final TextView txterror;
    @NonNull
    public final TextView txtfocus;
  
  
    /**
     * Uses the default binding component. attachToRoot decides whether the inflated view is added
     * to root or root only supplies layout parameters.
     */
    public static MinimalLayout5Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The bindingComponent is passed straight to inflateInternal along with the layout id, and the
     * result is cast to this type.
     */
    @Deprecated
    public static MinimalLayout5Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (MinimalLayout5Binding)ViewDataBinding.inflateInternal(inflater, R.layout.minimal_layout5, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with no parent and without attaching, using the default component.
     */
    public static MinimalLayout5Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static MinimalLayout5Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null parent and false for attachToRoot give a detached view tree that the caller must
        // add to a parent itself.
        return (MinimalLayout5Binding)ViewDataBinding.inflateInternal(inflater, R.layout.minimal_layout5, null, false, bindingComponent);
    }
    /**
     * Binds a view that already holds the minimal_layout5 layout rather than inflating a new one.
     */
    public static MinimalLayout5Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static MinimalLayout5Binding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id is passed so the lookup can check which layout the view came from.
        return (MinimalLayout5Binding)bind(bindingComponent, view, R.layout.minimal_layout5);
    }
}
