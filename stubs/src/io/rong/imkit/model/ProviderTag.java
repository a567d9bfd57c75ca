// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

/** Ties a message item provider to the message type it draws, and how the message list frames it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
	Class<? extends MessageContent> messageContent();

	boolean centerInHorizontal() default false;

	boolean showPortrait() default true;

	boolean showSummaryWithName() default true;

	boolean showProgress() default true;

	boolean showWarning() default true;

	boolean showReadState() default false;
}
