package stub.backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import stub.backend.Records.Patient;

/** The tests' own switch to "paid": the backend stand-in itself leaves every patient unpaid. */
public final class Billing {
    private Billing() {
    }

    /** Sets the patient's subscription to paid for 30 days (by PatientID or email). */
    public static void markPaid(BackendServer server, String patientIdOrEmail) {
        synchronized (server) {
            Patient p = server.patients.get(patientIdOrEmail);
            if (p == null) {
                p = server.patientByEmail(patientIdOrEmail);
            }
            if (p == null) {
                throw new IllegalArgumentException("no patient " + patientIdOrEmail);
            }
            if (p.subTypeName.isEmpty()) {
                JsonObject type = server.paymentTypes.get(0).getAsJsonObject();
                p.subTypeId = type.get("PaymentTypeId").getAsInt();
                p.subTypeName = type.get("PaymentType").getAsString();
            }
            p.subStatus = "paid";
            p.subExpires = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() + 30L * 86400000L));
        }
    }
}
