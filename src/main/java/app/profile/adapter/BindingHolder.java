package app.profile.adapter;

import androidx.databinding.ViewDataBinding;

import app.fragment.BindingViewHolder;

import f.f.a.a.a.c.e_2;
import f.f.a.a.a.c.f_2;

import m.l.d.h_2;

/**
 * View holder that keeps an int of state flags for the list library's f_2 interface.
 */
public final class BindingHolder extends BindingViewHolder implements f_2 {
    public final e_2 state;

    public BindingHolder(ViewDataBinding binding) {
        super(binding);
        h_2.e(binding, "binding");
        this.state = new e_2();
    }

    @Override
    public int a() {
        return state.a;
    }

    @Override
    public void b(int flag) {
        // The whole flag word is replaced here, not combined with older bits.
        state.a = flag;
    }
}
