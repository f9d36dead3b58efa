/*
 * Shared singleton used as the error branch of the capability fetch: it casts the error to
 * ApiException and does nothing else.
 */
package app.downloads.ui;

import java.util.function.Consumer;

import app.api.model.ApiException;

/**
 * Ignores the error it receives.
 */
public final class NoOpConsumer implements Consumer
	{
		public static final NoOpConsumer INSTANCE;

		@Override
		public void accept(Object t) {
			ApiException e = (ApiException) t;
		}

		static {
			INSTANCE = new NoOpConsumer();
		}
	}
