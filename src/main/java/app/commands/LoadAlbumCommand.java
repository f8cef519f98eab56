package app.commands;

import app.core.text.TextFormatter;
import app.core2.BackgroundExecutor;
import app.core2.Jid;
import app.core2.PriorityFutureTask;
import app.core2.Triple;
import app.image.loader.AlbumDeleteTask;
import app.image.loader.ImageCache;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.LinkedList;
import java.util.List;

/**
 * Load the list of album images into the cache.
 */
public final class LoadAlbumCommand implements CommandHandler {
	@Override
	public void execute(String... args) {
		final int editEnabled;
		try {
			editEnabled = TextFormatter.parseInt(args[1]);
		} catch (TextFormatter.NumberParseException e) {
			return;
		}

		final Jid user = Jid.fromUsername(args[2]);

		switch(editEnabled) {
			case 0: {
				if(args.length >= 4) {
					final List<Triple<Integer, String, String>> album = new LinkedList<>();

					int sizeCap = -1;
					try {
						sizeCap = TextFormatter.parseInt(args[3]);
						for(int i = 4; args.length > 4 && sizeCap > 0 && i < args.length; i++) {
							final String[] fields = args[i].split(String.valueOf('\u0002'), -1);
							final int poz = TextFormatter.parseInt(fields[0]);
							if(poz >= 0 && poz < sizeCap) {
								album.add(new Triple<>(poz, fields[1], fields[2]));
							} else {
								// report the bad index and skip the entry
								try {
									throw new Exception("Invalid value for album image index!");
								} catch(Exception e) {
									FirebaseCrashlytics.getInstance().log("Album size cap: " + sizeCap);
									FirebaseCrashlytics.getInstance().log("Invalid album image index: " + poz);
									FirebaseCrashlytics.getInstance().recordException(e);
								}
							}
						}
					} catch(TextFormatter.NumberParseException pe) {
						FirebaseCrashlytics.getInstance().recordException(pe);

						ImageCache.instance.notifyProfileAlbumHidden(ImageCache.instance.getAlbum(user).albumId);
						return;
					}

					if(sizeCap > -1) {
						ImageCache.instance.setAlbumImages(user, sizeCap, album);
					} else {
						ImageCache.instance.notifyProfileAlbumHidden(ImageCache.instance.getAlbum(user).albumId);
					}
				}

				break;
			}

			case 1: {
				ImageCache.instance.notifyProfileAlbumHidden(ImageCache.instance.getAlbum(user).albumId);
				final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
				final AlbumDeleteTask task = new AlbumDeleteTask(ImageCache.instance, user, user);
				executor.executor.execute(new PriorityFutureTask(executor, task, 10));
				break;
			}
		}
	}
}
