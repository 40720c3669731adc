/*
 * Checks when the app queries the rate service and which of its rates it keeps. Each test points
 * http.proxyPort at a local port, either a RateServer serving a temporary file of "CODE rate"
 * lines or a closed socket, then starts or restarts the app and polls the stored rates. Between
 * restarts it rewrites the file or the stored date of the last update.
 */
package cbin.expensechart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import rateservice.RateServer;

public class ExchangeRateQueryTest extends AppTestBase {
    /**
     * Read once per test instance, before any test changes the property.
     */
    private final String defaultProxyPort = System.getProperty("http.proxyPort");

    @After
    public void restoreProxyPort() {
        // Put back so that later tests don't send their requests to this test's port.
        System.setProperty("http.proxyPort", defaultProxyPort);
    }

    private double rate(String currency) {
        return ExchangeRateDatabase.getInstance(activity).getExchangeRate(currency).getRate();
    }

    /** Lets Volley's network thread answer, and its answer reach the main looper. */
    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Polls every 50 ms, idling the main looper each time, until the condition holds or millis
        // of sleep have passed. It never fails by itself, so the assertions after it decide.
        for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 50) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void theFirstStartOfEachMonthStoresTheRatesOfTheRateService() throws Exception {
        Path rates = Files.createTempFile("rates", ".txt");
        Files.write(rates, "EUR 0.5\nJPY 100\n".getBytes());
        // Port 0 takes any free port; the one chosen is read back from the server address.
        HttpServer server = RateServer.start(0, rates);
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            start();
            waitFor(() -> rate("EUR") == 0.5, 10000);
            assertEquals(0.5, rate("EUR"), 0);
            assertEquals(100, rate("JPY"), 0);
            // CAD is absent from the file, so it keeps the rate it had before the query.
            assertEquals(1.3109, rate("CAD"), 0);

            // 10 EUR at 0.5 EUR per dollar shows as $20.00.
            database().addExpense(new Expense(Calendar.getInstance(), new ExpenseCategory("Other"), "Taxi", 10, "EUR"));
            // A rate that is not a number is not stored
            Files.write(rates, "EUR 0.25\nJPY N/A\n".getBytes());
            restart();
            // The query already ran this month, so EUR must still be 0.5 after 1.5 s.
            waitFor(() -> rate("EUR") != 0.5, 1500);
            assertEquals(0.5, rate("EUR"), 0);
            assertTrue(rows().contains("Taxi $20.00"));

            // A query in an earlier month is due again
            activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                    .edit().putString(activity.getString(R.string.date_of_last_exchange_rate_update), "20000131").commit();
            // The stored date lies in an earlier month, so this start queries again.
            restart();
            waitFor(() -> rate("EUR") == 0.25, 10000);
            assertEquals(0.25, rate("EUR"), 0);
            // JPY keeps 100, since "N/A" is not stored.
            assertEquals(100, rate("JPY"), 0);

            // So is a query whose stored date can't be read
            activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                    .edit().putString(activity.getString(R.string.date_of_last_exchange_rate_update), "unknown").commit();
            Files.write(rates, "EUR 0.2\n".getBytes());
            restart();
            waitFor(() -> rate("EUR") == 0.2, 10000);
            assertEquals(0.2, rate("EUR"), 0);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withTheRateServiceDownTheOfflineRatesStay() throws Exception {
        // The socket is closed at once, leaving a free port that nothing listens on, so the query
        // fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        start();
        waitFor(() -> false, 1000);
        // EUR keeps the rate it has before any query.
        assertEquals(0.9391, rate("EUR"), 0);
        assertEquals(3, rows().size());
    }
}
