/*
 * Declares the typed view fields and the bindable `Cover_data` property for the `minimal_layout`
 * layout, and leaves `setData` to a subclass. Its static `inflate` and `bind` methods go through
 * `ViewDataBinding` and `DataBindingUtil`, using the default binding component unless one is
 * passed in. The protected constructor receives the views already looked up and stores them in
 * final fields, so they cannot be swapped after construction.
 */
package fax.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract because setting the model and pushing values into views belongs to the subclass.
 */
abstract public class MinimalLayoutBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout RG1;
    @NonNull
    public final android.widget.ImageView btncntrycode;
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
    public final EditText editDate;
    @NonNull
    public final EditText editEmail;
    @NonNull
    public final AutoCompleteTextView editFaxNum;
    @NonNull
    public final EditText editFrom;
    @NonNull
    public final EditText editPages;
    @NonNull
    public final EditText editPhone;
    @NonNull
    public final EditText editSubject;
    @NonNull
    public final EditText editTo;
    @NonNull
    public final ImageView imgContact;
    @NonNull
    public final ImageView logo;
    @NonNull
    public final TextView plus;
    @NonNull
    public final ImageView signature;
    @NonNull
    public final TextView txtPages;
    @Bindable
    protected fax.app.Cover_data mData;

    /**
     * Callers must pass the views in exactly this parameter order; two views of the same type in
     * swapped positions would compile but bind to the wrong fields.
     */
    protected MinimalLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout RG1
        , ImageView btncntrycode
        , CheckBox checkbox1
        , CheckBox checkbox2
        , CheckBox checkbox3
        , CheckBox checkbox4
        , EditText editComment
        , EditText editDate
        , EditText editEmail
        , AutoCompleteTextView editFaxNum
        , EditText editFrom
        , EditText editPages
        , EditText editPhone
        , EditText editSubject
        , EditText editTo
        , ImageView imgContact
        , ImageView logo
        , TextView plus
        , ImageView signature
        , TextView txtPages
    ) {
        // `_localFieldCount` sets how many observable slots the base class reserves for
        // `updateRegistration`.
        super(_bindingComponent, _root, _localFieldCount);
        this.RG1 = RG1;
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
        this.logo = logo;
        this.plus = plus;
        this.signature = signature;
        this.txtPages = txtPages;
    }
    /**
     * Subclasses store the model, register for its changes and request a rebind.
     */
    public abstract void setData(@Nullable fax.app.Cover_data data);
    @Nullable
    public fax.app.Cover_data getData() {
        return mData;
    }

    @NonNull
    public static MinimalLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component that `DataBindingUtil` holds.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MinimalLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates `minimal_layout` and builds the binding for its root. `attachToRoot` has the
        // same meaning as in `LayoutInflater`, so the parent supplies layout parameters even when
        // the view is not attached.
        return ((MinimalLayoutBinding)ViewDataBinding.<MinimalLayoutBinding>inflateInternal(inflater, fax.app.R.layout.minimal_layout, root, attachToRoot, component));
    }
    @NonNull
    public static MinimalLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Parentless form, using the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MinimalLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null parent and no attach, the root gets no layout parameters from a container.
        return ((MinimalLayoutBinding)ViewDataBinding.<MinimalLayoutBinding>inflateInternal(inflater, fax.app.R.layout.minimal_layout, null, false, component));
    }
    public static MinimalLayoutBinding bind(@NonNull View view) {
        // Wraps a view tree that was already inflated, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static MinimalLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id tells the library which binding class to build for this view.
        return (MinimalLayoutBinding)bind(component, view, fax.app.R.layout.minimal_layout);
    }
}
