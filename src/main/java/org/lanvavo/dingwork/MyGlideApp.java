package org.lanvavo.dingwork;

import com.bumptech.glide.c.a_2;



/**
 * This class has no members of its own; all behaviour comes from a_2.
 */
public class MyGlideApp extends a_2 {}
