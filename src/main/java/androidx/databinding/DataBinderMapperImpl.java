package androidx.databinding;

/**
 * The mapper DataBindingUtil creates on first use (it names this class directly). It merges the
 * app module's mapper, fax.app.DataBinderMapperImpl, which knows the cover template layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Added once here, so lookups for the app module's layouts go through this mapper.
        addMapper(new fax.app.DataBinderMapperImpl());
    }
}
