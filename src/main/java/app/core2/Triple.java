package app.core2;

/**
 * @brief An immutable triple of three values.
 *
 * @param <F> The type of the first value
 * @param <S> The type of the second value
 * @param <T> The type of the third value
 */
public class Triple<F, S, T>{

    public final F first;
    public final S second;
    public final T third;

    public Triple(F first, S second, T third){
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * @return True if the given value equal to this Triple, False otherwise.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // A Triple of any type arguments can compare equal, because erasure leaves only the
        // values' own equals to decide.
        if (!(o instanceof Triple)){
            return false;
        }
        Triple lhs;
        // After the instanceof check this cast cannot fail.
        try {
            lhs = (Triple) o;
        } catch (ClassCastException e) {
            return false;
        }
        // The elements are not null-checked, so a null element in this triple throws
        // NullPointerException.
        return first.equals(lhs.first)
                && second.equals(lhs.second)
                && third.equals(lhs.third);
    }

    /**
     * @return The combined hash of the three values.
     */
    @Override
    public int hashCode(){
        // Starting at 17 and multiplying by 31 makes order matter, so (a,b,c) and (b,a,c) usually
        // hash differently.
        int res = 17;
        res = 31 * res + first.hashCode();
        res = 31 * res + second.hashCode();
        res = 31 * res + third.hashCode();
        return res;
    }
}
