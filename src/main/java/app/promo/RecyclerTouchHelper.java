/*
 * Turns touches on a RecyclerView into item click, long-click and scroll callbacks for one
 * listener object. Which callbacks it gets depends on which nested interfaces that object
 * implements. A GestureDetector decides when a tap is complete. The item touch listener then
 * either reports a click directly or first lets the touched child handle the event. The
 * RecyclerView and all listeners are held through weak references, so callbacks stop once nothing
 * else holds a strong reference to them.
 */
package app.promo;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class RecyclerTouchHelper {

	private WeakReference<RecyclerView> recyclerRef;
	private GestureDetector gestureDetector;
	private WeakReference<OnItemClickListener> clickListenerRef = new WeakReference<>(null);
	private WeakReference<OnItemLongClickListener> longClickListenerRef = new WeakReference<>(null);
	private WeakReference<OnTouchInterceptor> interceptorRef = new WeakReference<>(null);
	private WeakReference<OnScrollListener> scrollListenerRef = new WeakReference<>(null);

	private RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
		@Override
		public boolean onInterceptTouchEvent(@NonNull final RecyclerView recyclerView, @NonNull MotionEvent e) {
			View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
			// onSingleTapUp returns true, so a finger lifted as a tap makes the detector report
			// the event as handled, which leads into the click logic.
			if ((childView != null) && gestureDetector.onTouchEvent(e)) {
				int position = recyclerView.getChildAdapterPosition(childView);
				if (position != RecyclerView.NO_POSITION) {
					if (position >= 0) {
						OnTouchInterceptor interceptor = interceptorRef.get();
						// When the listener is an interceptor that declines to intercept, the
						// click is reported at once and the child never sees the event.
						if (interceptor != null && !interceptor.shouldIntercept()) {
							OnItemClickListener listener = clickListenerRef.get();
							if (listener != null) {
								listener.onItemClick(recyclerView, childView, position);
								return true;
							}
						}

						// A copy of the event is shifted from RecyclerView coordinates into the
						// child's own; for example, a tap at y=250 on a child whose top is at 200
						// arrives at y=50. The copy is recycled in finally because obtain() takes
						// it from a pool.
						MotionEvent childEvent = MotionEvent.obtain(e);
						try {
							childEvent.offsetLocation(-childView.getLeft(), -childView.getTop());
							boolean result = childView.dispatchTouchEvent(childEvent);
							// A tap the child did not consume becomes an item click but still
							// returns false. A consumed tap is reported to the interceptor, if
							// there is one, and the gesture is then intercepted.
							if (!result) {
								OnItemClickListener listener = clickListenerRef.get();
								if (listener != null) {
									listener.onItemClick(recyclerView, childView, position);
								}
							} else if (interceptor != null) {
								interceptor.onItemTouched(position);
								return true;
							}
						} finally {
							childEvent.recycle();
						}
					}
				}
			}
			return false;
		}

		@Override
		public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		}
	};

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			OnScrollListener listener = scrollListenerRef.get();
			if (listener != null) {
				listener.onScroll(dx, dy);
			}
		}

		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			OnScrollListener listener = scrollListenerRef.get();
			// Reaching the idle state sends a (0, 0) scroll so the listener can react to the list
			// settling.
			if ((listener != null) && (newState == RecyclerView.SCROLL_STATE_IDLE)) {
				listener.onScroll(0, 0);
			}
		}
	};

	public RecyclerTouchHelper(final RecyclerView recyclerView, Object listener) {
		this.recyclerRef = new WeakReference<>(recyclerView);

		gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				// The detector is fed only from the item touch listener, which is added only for a
				// click listener, so long presses are reported only when the same object also
				// implements OnItemClickListener.
				RecyclerView recyclerView = recyclerRef.get();
				if (recyclerView == null) {
					return;
				}

				OnItemLongClickListener listener = longClickListenerRef.get();
				if (listener == null) {
					return;
				}

				View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
				if (childView != null) {
					int position = recyclerView.getChildAdapterPosition(childView);
					if (position != RecyclerView.NO_POSITION) {
						if (position >= 0) {
							listener.onItemLongClick(recyclerView, childView, position);
						}
					}
				}
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}
		});

		// 1. OnItemClickListener
		if (listener instanceof RecyclerTouchHelper.OnItemClickListener) {
			setClickListener((OnItemClickListener) listener);
			// The interceptor is read only inside the item touch listener, so it is recorded only
			// for objects that are also click listeners.
			if (listener instanceof RecyclerTouchHelper.OnTouchInterceptor) {
				interceptorRef = new WeakReference<>((OnTouchInterceptor) listener);
			}
		}
		// 2. OnItemLongClickListener
		if (listener instanceof OnItemLongClickListener) {
			longClickListenerRef = new WeakReference<>((OnItemLongClickListener) listener);
		}
		// 3. OnScrollListener
		if (listener instanceof OnScrollListener) {
			setScrollListener((OnScrollListener) listener);
		}
	}

	private void setClickListener(OnItemClickListener listener) {
		this.clickListenerRef = new WeakReference<>(listener);
		RecyclerView recyclerView = this.recyclerRef.get();
		if (recyclerView == null) {
			return;
		}

		if (listener != null) {
			recyclerView.addOnItemTouchListener(this.touchListener);
		} else {
			recyclerView.removeOnItemTouchListener(this.touchListener);
		}
	}

	private void setScrollListener(OnScrollListener listener) {
		this.scrollListenerRef = new WeakReference<>(listener);
		final RecyclerView recyclerView = this.recyclerRef.get();
		if (recyclerView == null) {
			return;
		}

		// setOnScrollListener holds a single listener and replaces any other set the same way. The
		// posted call then delivers one onScroll with the current scroll offsets after the work
		// already queued on the UI thread has run.
		recyclerView.setOnScrollListener(scrollListener);
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				scrollListener.onScrolled(recyclerView, recyclerView.getScrollX(), recyclerView.getScrollY());
			}
		});
	}

	public interface OnItemClickListener {
		void onItemClick(RecyclerView recyclerView, View view, int index);
	}

	public interface OnTouchInterceptor {
		boolean shouldIntercept();

		void onItemTouched(int index);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(RecyclerView recyclerView, View view, int index);
	}

	public interface OnScrollListener {
		void onScroll(int dx, int dy);
	}
}
