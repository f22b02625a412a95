package androidx.databinding;

/** The mapper DataBindingUtil instantiates by this name; data binding's compiler normally writes it. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.solvorix.claw.DataBinderMapperImpl());
    }
}
