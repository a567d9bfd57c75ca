package org.lanvavo.dingwork;

import com.bumptech.glide.module.AppGlideModule;



/**
 * This class has no members of its own; all behaviour comes from AppGlideModule.
 */
public class MyGlideApp extends AppGlideModule {}
