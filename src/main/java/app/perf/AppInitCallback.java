package app.perf;

import app.perf.e_2;

// Ensures that attempting to initialize Firebase Performance before FirebaseApp is
// initialized won't result in crashes. We just won't capture any performance metrics.
public final class AppInitCallback implements q5.a_2.a_3 {

    public static final u5.a_2 logger = u5.a_2.e();

    @Override
    public void a() {
        // Only IllegalStateException is logged and swallowed here; any other exception from
        // e_2.c() still reaches the caller.
        try {
            e_2.c();
        } catch (IllegalStateException e) {
            logger.k(
                    "FirebaseApp is not initialized. Firebase Performance will not be collecting any"
                            + " performance metrics until initialized. %s",
                    e);
        }
    }
}
