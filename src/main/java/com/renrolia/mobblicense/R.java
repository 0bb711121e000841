package com.renrolia.mobblicense;

public final class R {
}
