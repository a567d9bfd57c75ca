/*
 * A process-wide event bus keyed by tag. Each register call adds a new subject to the tag's list,
 * so one tag can have many listeners. post sends the content to every subject under that tag.
 * unregister must be given the exact observable that register returned, and the tag is dropped
 * once its list is empty.
 */
package org.lanvavo.dingwork.rxbus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * An event bus keyed by tag: post(tag, content) reaches every observable registered under the
 * same tag (see RxEvent for the tags).
 */
public class RxBus {
	private static volatile RxBus instance;
	private final ConcurrentHashMap<Object, List<Subject>> subjectMapper = new ConcurrentHashMap<Object, List<Subject>>();

	public static RxBus getInstance() {
		// Double-checked locking: the volatile field lets other threads see a fully built instance
		// without taking the lock on every call.
		if (instance == null) {
			synchronized (RxBus.class) {
				if (instance == null) {
					instance = new RxBus();
				}
			}
		}
		return instance;
	}

	public synchronized <T> Observable<T> register(Object tag) {
		List<Subject> subjects = subjectMapper.get(tag);
		if (subjects == null) {
			subjects = new ArrayList<Subject>();
			subjectMapper.put(tag, subjects);
		}
		// SerializedSubject makes onNext calls from several posting threads arrive one at a time.
		Subject<T, T> subject = new SerializedSubject<T, T>(PublishSubject.<T>create());
		subjects.add(subject);
		return subject;
	}

	public synchronized void unregister(Object tag, Observable<?> observable) {
		List<Subject> subjects = subjectMapper.get(tag);
		if (subjects != null) {
			// Removal matches the observable returned by register; any other observable leaves the
			// list unchanged.
			subjects.remove(observable);
			if (subjects.isEmpty()) {
				subjectMapper.remove(tag);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void post(Object tag, Object content) {
		List<Subject> subjects;
		synchronized (this) {
			List<Subject> registered = subjectMapper.get(tag);
			if (registered == null) {
				return;
			}
			// The copy is taken under the lock and delivered outside it. Listeners can therefore
			// register or unregister while an event is being delivered, and slow listeners do not
			// block other bus calls.
			subjects = new ArrayList<Subject>(registered);
		}
		for (Subject subject : subjects) {
			subject.onNext(content);
		}
	}
}
