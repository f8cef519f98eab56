// Stands for the mapper that data binding generates: DataBindingUtil instantiates it by this name,
// and it merges the app's own mapper (with the library mappers that one depends on).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.core.DataBinderMapperImpl());
    }
}
