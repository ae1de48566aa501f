// Stand-in for LoadSir 1.3 (com.kingja.loadsir:loadsir), not served by any registry here. The app
// only declares a field of this type and never uses it.
package com.kingja.loadsir.core;

public class LoadService<T> {
}
