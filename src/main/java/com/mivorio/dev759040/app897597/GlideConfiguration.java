package com.mivorio.dev759040.app897597;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a
{
    @Override
    public final void a(f_2 builder)
    {
        // Only field g is assigned; the builder's other fields are left as passed in.
        builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
    }
}
