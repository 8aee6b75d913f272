/*
 * Stand-in for the app's backend: the server behind api/LoginApiService, PatientBaseApiService and
 * DoctorBaseApiService, written from the app's calls (not from the real service). It listens on
 * localhost only, answers every POST path the app uses from what earlier calls stored (in memory),
 * reads its catalogues (doctors, a test patient, symptoms, pharmacies, medicines, languages, time
 * slots, subscription types) from stubs/seed/ under the working directory, and queues the push
 * messages the real backend would send per device token instead of sending them. Billing takes no
 * payment: every patient stays unpaid.
 * Run alone: java -cp <classes>:<gson.jar> stub.backend.BackendServer [port]   (default 8089)
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stub.backend.Records.Appt;
import stub.backend.Records.Doc;
import stub.backend.Records.Doctor;
import stub.backend.Records.Med;
import stub.backend.Records.Patient;

/**
 * Serves the app's POST endpoints and a few GET pages from in-memory maps of patients, doctors,
 * appointments, notifications and queued pushes, all guarded by the server's own lock. Each POST
 * gets its body (JSON or multipart) and its query string merged into one JSON object, which goes
 * to a handler picked by the last path segment. An appointment moves from pending (patient
 * request, every doctor told) to accepted (doctor picks a slot and gets call tokens) to completed
 * (notes and prescriptions saved), and each step notifies the patient. Tests drive it through
 * start, reset, takePushes and stop.
 */
public final class BackendServer {

    /** One push the real backend would send through FCM: its data map and its notification block. */
    public static final class Push {
        public final Map<String, String> data;
        public final String title;
        public final String body;

        Push(Map<String, String> data, String title, String body) {
            this.data = Collections.unmodifiableMap(data);
            this.title = title;
            this.body = body;
        }

        @Override
        public String toString() {
            return title + ": " + body + " " + data;
        }
    }

    /** Texts the app looks for inside push bodies: res/values/strings.xml consultation_request and patient_rejected_call. */
    static final String CONSULTATION_REQUEST = "New consultation request";
    static final String PATIENT_REJECTED_CALL = "Patient rejected the call";
    /** No video service is reachable from here: the TokBox key, sessions and tokens are placeholders. */
    static final String TOKBOX_API_KEY = "stand-in-api-key";

    private final HttpServer http;
    private final Path docsDir;
    final Map<String, Patient> patients = new LinkedHashMap<>();
    private final Map<String, Doctor> doctors = new LinkedHashMap<>();
    private final Map<String, Appt> appts = new LinkedHashMap<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final Map<String, List<Push>> pushes = new HashMap<>();
    private JsonArray symptoms;
    private JsonArray pharmacies;
    private JsonArray medicines;
    private JsonArray languages;
    private JsonArray timeSlots;
    JsonArray paymentTypes;
    private int seq;

    private BackendServer(int port) throws IOException {
        docsDir = Files.createTempDirectory("stand-in-backend-docs");
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    // ---------------------------------------------------------------- Java API (tests and the start)

    /** Starts the stand-in on 127.0.0.1:port; the seed is read from stubs/seed/ under the working directory. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    /** Stops listening and deletes the uploaded documents. */
    public void stop() {
        http.stop(0);
        try (java.util.stream.Stream<Path> files = Files.list(docsDir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.delete(f);
            }
            Files.delete(docsDir);
        } catch (IOException ignored) {
            // a left-over temporary file does no harm
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Forgets everything stored by calls and reloads the seed. */
    public synchronized void reset() {
        patients.clear();
        doctors.clear();
        appts.clear();
        notifications.clear();
        pushes.clear();
        seq = 1000;
        try {
            symptoms = Json.readSeed("symptoms.json");
            pharmacies = Json.readSeed("pharmacies.json");
            medicines = Json.readSeed("medicines.json");
            languages = Json.readSeed("languages.json");
            timeSlots = Json.readSeed("time-slots.json");
            paymentTypes = Json.readSeed("payment-types.json");
            for (JsonElement e : Json.readSeed("doctors.json")) {
                Doctor d = new Doctor(e.getAsJsonObject());
                doctors.put(d.id, d);
            }
            for (JsonElement e : Json.readSeed("patients.json")) {
                seedPatient(e.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed not readable under stubs/seed/ (working directory must be the project root)", e);
        }
    }

    /** Takes (and removes) the pushes queued for an FCM device token, oldest first. */
    public synchronized List<Push> takePushes(String deviceToken) {
        List<Push> list = pushes.remove(deviceToken);
        return list == null ? new ArrayList<>() : list;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendServer server = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.port() + "/");
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        byte[] reply;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            String host = ex.getRequestHeaders().getFirst("Host");
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] page = get(path);
                if (page == null) {
                    code = 404;
                    reply = "not found".getBytes(StandardCharsets.UTF_8);
                } else {
                    reply = page;
                    type = path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
                }
            } else {
                byte[] body = ex.getRequestBody().readAllBytes();
                JsonObject q = new JsonObject();
                List<Json.FilePart> files = new ArrayList<>();
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("multipart/")) {
                    String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
                    files = Json.multipart(body, boundary, q);
                } else if (body.length > 0) {
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) {
                        q = e.getAsJsonObject();
                    }
                }
                Json.addQuery(q, ex.getRequestURI().getRawQuery());
                JsonElement answer;
                synchronized (this) {
                    answer = handle(name, q, files, "http://" + host);
                }
                if (answer == null) {
                    code = 404;
                    answer = Json.result(false, "Unknown endpoint " + name);
                }
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            code = 500;
            reply = Json.result(false, "Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized byte[] get(String path) throws IOException {
        if (path.startsWith("/docs/")) {
            Path file = docsDir.resolve(path.substring(6)).normalize();
            return file.startsWith(docsDir) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        }
        if (path.startsWith("/appointment/") && path.endsWith(".html")) {
            Appt a = appts.get(path.substring(13, path.length() - 5));
            if (a == null) {
                return null;
            }
            Doctor d = doctors.get(a.doctorId);
            StringBuilder html = new StringBuilder("<html><body><h3>Appointment ").append(a.id).append("</h3>");
            row(html, "Status", a.statusLabel());
            row(html, "Requested", date(a.created, "MM/dd/yyyy hh:mm a"));
            row(html, "Doctor", d == null ? "Awaiting doctor" : d.name());
            row(html, a.kind.equals("2") ? "Refill" : "Symptoms", a.symptomsText);
            row(html, "Time", (a.date + " " + a.time).trim());
            if (a.note != null) {
                row(html, "Notes", Json.text(a.note, "Note"));
                row(html, "Advice", Json.text(a.note, "SelectEmergency"));
            }
            for (JsonElement m : a.prescriptions) {
                row(html, "Prescription", Json.text(m.getAsJsonObject(), "Name") + " " + Json.text(m.getAsJsonObject(), "Strength"));
            }
            return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void row(StringBuilder html, String label, String value) {
        html.append("<p><b>").append(label).append(":</b> ")
                .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</p>");
    }

    // ---------------------------------------------------------------- endpoints

    private JsonElement handle(String name, JsonObject q, List<Json.FilePart> files, String base) throws IOException {
        switch (name) {
            // LoginApiService
            case "iLogin": return login(q);
            case "iRegisterPrimary": return registerPrimary(q);
            case "iLogout": return logout(q);
            case "iForgotPasswordPatient": return forgotPassword(q);
            case "iDSRegisterDetailInfo": return registerDetailInfo(q);
            // DoctorBaseApiService
            case "iDoctorUpcomingAppointment": return doctorAppointments(q, false);
            case "iDoctorAllRequest": return doctorAppointments(q, true);
            case "iGetDoctorUnReadReset": return doctorUnreadReset(q);
            case "iDSAppointmentDetails": return appointmentDetails(q, base);
            case "iDoctorAcceptRequest": return acceptRequest(q);
            case "iAppointmentDeclined": return declineRequest(q);
            case "iGetCallStart": return callStart(q);
            case "iDoctorStartCall": return doctorStartCall(q);
            case "iDoctorEndCall": return callState(q, "ended");
            case "iPatientAcceptCall": return callState(q, "accepted");
            case "iPatientRejectCall": return patientRejectCall(q);
            case "iDSDoctorSendMedToPharmacy": return sendMedToPharmacy(q);
            // PatientBaseApiService
            case "iDSGetMedicineList": return medicineList(q);
            case "iDSGetStrengthList": return strengthList(q);
            case "iDSGetMedicineSelect": return medicineSelect(q);
            case "iGetAllMedicineList": return allMedicines();
            case "iGetAllSymptoms": return allSymptoms();
            case "iGetSymptomsDetail": return symptomDetail(q);
            case "iRequestConsultation": return requestConsultation(q, false);
            case "iRequestConsultationWithSymptoms": return requestConsultation(q, true);
            case "iDSRequestRefill": return requestRefill(q);
            case "iDSGetMedsForRefill": return medsForRefill(q);
            case "iRegisterPaymentInfo": return registerPayment(q);
            case "iGetPaymentStatus": return paymentStatus(q);
            case "iGetPatientAppointmentHistory": return appointmentHistory(q, base);
            case "iSetPastMedHistory": return saveMedicalHistory(q);
            case "iSetHabitHistory": return saveHabitHistory(q);
            case "iDSGetAllMyHealthHistory": return healthHistory(q, base);
            case "iAllergiesAndSurgicalHistory": return saveAllergies(q);
            case "iDSRegisterMedicationHistory": return addMedication(q);
            case "iDeletePatientMedicine": return deleteMedication(q);
            case "iDOCUpload": return upload(q, files);
            case "iPatientAllNotifications": return patientNotifications(q);
            case "iGetAllPatientUnReadCount": return patientUnread(q, false);
            case "iGetPatientUnReadReset": return patientUnread(q, true);
            case "iGetLanguages": return languageList();
            case "iSetCurrentPharmacy": return savePharmacy(q);
            case "iRegisterCurrentPharmacyDetails": return searchPharmacy(q);
            case "iRegisterPrimaryPhysicianDetails": return savePhysician(q);
            default: return null;
        }
    }

    // ---- sign-in side

    private JsonElement login(JsonObject q) {
        String email = Json.text(q, "Email");
        String password = Json.text(q, "Password");
        Patient p = patientByEmail(email);
        if (p != null && p.password.equals(password)) {
            p.deviceToken = Json.str(q, "DeviceToken");
            p.deviceAccessToken = Json.str(q, "DeviceAccessToken");
            return loginDetails(p, "Login successful");
        }
        for (Doctor d : doctors.values()) {
            if (d.email.equalsIgnoreCase(email) && d.password.equals(password)) {
                d.deviceToken = Json.str(q, "DeviceToken");
                JsonObject o = Json.result(true, "Login successful");
                o.addProperty("UserType", "Doctor");
                o.addProperty("Id", Integer.parseInt(d.id));
                o.add("Doctor", d.json());
                o.add("paymentTypes", new JsonArray());
                o.add("OpenAppointments", new JsonArray());
                o.addProperty("paymentDescription", "");
                return o;
            }
        }
        return Json.result(false, "Invalid email or password");
    }

    private JsonObject loginDetails(Patient p, String message) {
        JsonObject o = Json.result(true, message);
        o.addProperty("UserType", "Patient");
        o.addProperty("Id", Integer.parseInt(p.id));
        o.add("Patient", patientJson(p));
        o.add("Physician", physicianJson(p));
        JsonObject pharmacy = pharmacy(p.pharmacyId);
        o.add("Pharmacy", pharmacy == null ? JsonNull.INSTANCE : pharmacy);
        JsonObject pay = new JsonObject();
        pay.addProperty("stripe_customer_id", "");
        pay.addProperty("subscription", p.subTypeId);
        pay.addProperty("subscription_expires_on", p.subExpires);
        pay.addProperty("subscription_status", p.subStatus);
        pay.addProperty("subscription_type", p.subTypeName);
        o.add("PaymentDetails", pay);
        o.add("paymentTypes", paymentTypes.deepCopy());
        o.addProperty("paymentDescription", "");
        JsonArray open = new JsonArray();
        for (Appt a : appts.values()) {
            if (a.patientId.equals(p.id) && (a.status.equals("pending") || a.status.equals("accepted"))) {
                open.add(a.json(p, doctors.get(a.doctorId), TOKBOX_API_KEY));
            }
        }
        o.add("OpenAppointments", open);
        return o;
    }

    private JsonObject patientJson(Patient p) {
        JsonObject o = new JsonObject();
        o.addProperty("PatientID", p.id);
        o.addProperty("Email", p.email);
        o.addProperty("Password", p.password);
        o.addProperty("MobileNumber", p.mobile);
        for (String k : Records.PROFILE_KEYS) {
            o.add(k, p.profile.get(k));
        }
        o.addProperty("DeviceAccessToken", p.deviceAccessToken);
        JsonArray langs = new JsonArray();
        for (String id : p.languageIds) {
            langs.add(Records.language(id, languageName(id), p.id + "-" + id));
        }
        o.add("Languages", langs);
        return o;
    }

    private JsonObject physicianJson(Patient p) {
        if (p.physician != null) {
            return p.physician;
        }
        JsonObject o = new JsonObject();
        for (String k : new String[]{"PhysicianName", "Phone", "Fax", "Address1", "Address2", "City", "State", "ZipCode", "Country"}) {
            o.addProperty(k, "");
        }
        o.addProperty("PatientID", p.id);
        return o;
    }

    private JsonElement registerPrimary(JsonObject q) {
        String patientId = Json.str(q, "PatientID");
        if (patientId != null && !patientId.isEmpty()) {
            Patient p = patients.get(patientId);
            if (p == null) {
                return Json.result(false, "Patient not found");
            }
            String mobile = Json.str(q, "MobileNumber");
            String password = Json.str(q, "Password");
            if (mobile != null) {
                p.mobile = mobile;
            }
            if (password != null && !password.isEmpty()) {
                p.password = password;
            }
            return loginDetails(p, "Mobile number and password updated");
        }
        String email = Json.str(q, "Email");
        String password = Json.str(q, "Password");
        JsonObject o = new JsonObject();
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            o = Json.result(false, "Email and password are required");
        } else if (patientByEmail(email) != null || doctorByEmail(email) != null) {
            o = Json.result(false, "This email is already registered");
        }
        if (o.has("message")) {
            o.add("Patient", JsonNull.INSTANCE);
            return o;
        }
        Patient p = new Patient(nextId(), email, password);
        p.mobile = Json.text(q, "MobileNumber");
        p.profile.addProperty("FirstName", Json.text(q, "FirstName"));
        p.profile.addProperty("LastName", Json.text(q, "LastName"));
        patients.put(p.id, p);
        o = Json.result(true, "Registration successful");
        o.add("Patient", patientJson(p));
        return o;
    }

    private JsonElement logout(JsonObject q) {
        String id = Json.text(q, "id");
        if (Json.text(q, "Type").equals("2")) {
            Doctor d = doctors.get(id);
            if (d != null) {
                d.deviceToken = null;
            }
        } else {
            Patient p = patients.get(id);
            if (p != null) {
                p.deviceToken = null;
            }
        }
        return Json.result(true, "Logged out");
    }

    private JsonElement forgotPassword(JsonObject q) {
        String email = Json.text(q, "Email");
        Patient p = patientByEmail(email);
        if (p == null) {
            return Json.result(false, "No account is registered with this email");
        }
        p.password = "Tmp" + UUID.randomUUID().toString().substring(0, 8);
        // The temporary password only goes to standard output here, and nothing is mailed,
        // although the reply says it was sent.
        System.out.println("Backend stand-in: temporary password for " + p.email + " is " + p.password);
        return Json.result(true, "A temporary password has been sent to " + p.email);
    }

    private JsonElement registerDetailInfo(JsonObject q) {
        Patient p = patient(q, "PatientID");
        if (p == null) {
            return Json.result(false, "Patient not found");
        }
        for (String k : Records.PROFILE_KEYS) {
            String v = Json.str(q, k);
            if (v != null) {
                p.profile.addProperty(k, v);
            }
        }
        if (Json.get(q, "Languages") != null) {
            // Entries are applied in order: the app adds the chosen languages and flags the
            // dropped ones with isRemove, so languages it does not mention stay as they were.
            for (JsonElement e : Json.array(q, "Languages")) {
                JsonObject l = Json.object(e);
                String id = Json.text(l, "LanguageID");
                if (Json.bool(l, "isRemove")) {
                    p.languageIds.remove(id);
                } else if (!id.isEmpty() && !p.languageIds.contains(id)) {
                    p.languageIds.add(id);
                }
            }
        }
        p.basicDone = true;
        return Json.result(true, "Profile saved");
    }

    // ---- doctor side

    private JsonElement doctorAppointments(JsonObject q, boolean requests) {
        Doctor d = doctors.get(Json.text(q, "DoctorID"));
        JsonObject o = Json.result(d != null, d == null ? "Doctor not found" : "");
        o.addProperty("doctorId", d == null ? "" : d.id);
        o.addProperty("deviceAccessToken", Json.text(q, "DeviceAccessToken"));
        o.addProperty("UnReadCount", String.valueOf(d == null ? 0 : doctorUnread(d)));
        o.add("doctordetails", d == null ? JsonNull.INSTANCE : d.details());
        JsonArray list = new JsonArray();
        if (d != null) {
            for (Appt a : newestFirst()) {
                boolean show = requests ? a.status.equals("pending")
                        : d.id.equals(a.doctorId) && (a.status.equals("accepted") || a.status.equals("completed"));
                if (show) {
                    list.add(a.json(patients.get(a.patientId), doctors.get(a.doctorId), TOKBOX_API_KEY));
                }
            }
        }
        o.add("Appointments", list);
        return o;
    }

    private int doctorUnread(Doctor d) {
        int pending = 0;
        for (Appt a : appts.values()) {
            pending += a.status.equals("pending") ? 1 : 0;
        }
        d.unread = Math.min(d.unread, pending);
        return d.unread;
    }

    private JsonElement doctorUnreadReset(JsonObject q) {
        Doctor d = doctors.get(Json.text(q, "DoctorID"));
        if (d == null) {
            return Json.result(false, "Doctor not found");
        }
        String viewed = Json.text(q, "ResetCount");
        d.unread = Math.max(0, doctorUnread(d) - (viewed.matches("\\d+") ? Integer.parseInt(viewed) : d.unread));
        JsonObject o = Json.result(true, "");
        o.addProperty("NewCount", String.valueOf(d.unread));
        return o;
    }

    private JsonElement appointmentDetails(JsonObject q, String base) {
        Appt a = appts.get(Json.text(q, "AppointmentId"));
        Patient p = a == null ? null : patients.get(a.patientId);
        if (p == null) {
            return Json.result(false, "Appointment not found");
        }
        JsonObject o = Json.result(true, "");
        JsonObject info = new JsonObject();
        info.addProperty("PatientName", p.name());
        info.addProperty("DateOfBirth", p.profile.get("DateOfBirth").getAsString());
        info.addProperty("Sex", p.profile.get("Sex").getAsString());
        info.addProperty("Email", p.email);
        info.addProperty("MobileNumber", p.mobile);
        info.addProperty("City", p.profile.get("City").getAsString());
        info.addProperty("ZipCode", p.profile.get("ZipCode").getAsString());
        o.add("PatientInfo", info);
        JsonArray syms = new JsonArray();
        for (JsonElement e : a.symptomAnswers) {
            JsonObject chosen = e.getAsJsonObject();
            JsonObject seed = symptom(Json.text(chosen, "symptomId"));
            if (seed == null) {
                continue;
            }
            JsonObject s = new JsonObject();
            s.addProperty("SymptomId", Json.text(seed, "SymptomID"));
            s.addProperty("SymptomName", Json.text(seed, "SymptomName"));
            s.addProperty("SymptomBodyPart", Json.text(seed, "SymptomBodyPart"));
            s.addProperty("SymptomSubBodyPart", "");
            s.addProperty("SymptomInformation", "");
            JsonArray qs = new JsonArray();
            for (JsonElement ans : Json.array(chosen, "answers")) {
                JsonObject question = question(seed, Json.text(ans.getAsJsonObject(), "questionId"));
                JsonObject qa = new JsonObject();
                qa.addProperty("QuestionTitle", question == null ? "" : Json.text(question, "questionTitle"));
                qa.addProperty("Answer", Json.text(ans.getAsJsonObject(), "answer"));
                qs.add(qa);
            }
            s.add("Questions", qs);
            syms.add(s);
        }
        o.add("Symptoms", syms);
        JsonArray notes = new JsonArray();
        if (a.note != null) {
            notes.add(a.note);
        }
        for (Appt other : newestFirst()) {
            if (other != a && other.patientId.equals(p.id) && other.note != null) {
                notes.add(other.note);
            }
        }
        o.add("Notes", notes);
        JsonArray meds = new JsonArray();
        for (Med m : p.meds) {
            JsonObject cm = new JsonObject();
            cm.addProperty("MedicineName", m.label());
            cm.addProperty("Dosage", m.dosage);
            meds.add(cm);
        }
        o.add("CurrentMedicitions", meds);
        JsonObject allergy = new JsonObject();
        allergy.addProperty("IsAllergy", !p.allergySkip && !p.allergies.isEmpty());
        allergy.addProperty("AllergyDescription", p.allergies);
        o.add("AllergyD", allergy);
        JsonObject surgery = new JsonObject();
        surgery.addProperty("IsSurgery", !p.surgerySkip && !p.surgeries.isEmpty());
        surgery.addProperty("SurgeryDescription", p.surgeries);
        o.add("Surgery", surgery);
        o.add("MedicalHistory", p.medical);
        o.add("HabitHistory", p.habit);
        Doc doc = p.latestDoc();
        o.addProperty("DocumentPath", doc == null ? null : docUrl(doc, base));
        o.addProperty("DocumentName", doc == null ? null : doc.name);
        o.addProperty("PharmacyID", a.pharmacyId != null ? a.pharmacyId : p.pharmacyId);
        o.add("TimeSlots", timeSlots.deepCopy());
        JsonArray refill = new JsonArray();
        a.refillMeds.forEach(refill::add);
        o.add("RefillMedicineDetails", refill);
        o.addProperty("SymptomUrl", "");
        o.addProperty("UnixTimeStamp", String.valueOf(a.created));
        return o;
    }

    private JsonElement acceptRequest(JsonObject q) {
        Doctor d = doctors.get(Json.text(q, "DoctorID"));
        Appt a = appts.get(Json.text(q, "AppointmentId"));
        String slot = Json.text(q, "TimeSlots");
        if (d == null || a == null) {
            return Json.result(false, "Appointment not found");
        }
        if (!a.status.equals("pending")) {
            return Json.result(false, "This request is no longer open");
        }
        if (!timeSlots.contains(new JsonPrimitive(slot))) {
            return Json.result(false, "Please choose one of the offered time slots");
        }
        a.status = "accepted";
        a.doctorId = d.id;
        a.date = date(System.currentTimeMillis() / 1000, "MM/dd/yyyy");
        a.time = slot;
        // The session and both tokens are random strings made up here, not issued by the video
        // service, so no client can join a real call with them.
        a.tokboxSession = "session-" + UUID.randomUUID();
        a.doctorToken = "token-doctor-" + UUID.randomUUID();
        a.patientToken = "token-patient-" + UUID.randomUUID();
        notifyPatient(a, d, "accepted", d.name() + " accepted your " + kindLabel(a) + " for " + a.date + " at " + a.time + ".");
        return Json.result(true, "Appointment accepted for " + a.date + " at " + a.time);
    }

    private JsonElement declineRequest(JsonObject q) {
        Doctor d = doctors.get(Json.text(q, "doctorId"));
        Appt a = appts.get(Json.text(q, "appointmentId"));
        if (d == null || a == null) {
            return Json.result(false, "Appointment not found");
        }
        if (!a.status.equals("pending")) {
            return Json.result(false, "This request is no longer open");
        }
        a.status = "declined";
        a.doctorId = d.id;
        notifyPatient(a, d, "declined", d.name() + " declined your " + kindLabel(a) + ".");
        return Json.result(true, "Appointment declined");
    }

    private JsonElement callStart(JsonObject q) {
        Appt a = appts.get(Json.text(q, "AppointmentID"));
        JsonObject o = new JsonObject();
        String reason = a == null ? "Appointment not found"
                : !Json.text(q, "DoctorID").equals(a.doctorId) ? "This appointment belongs to another doctor"
                : a.status.equals("completed") ? "This appointment is already completed"
                : !a.status.equals("accepted") ? "This appointment has not been accepted" : null;
        o.addProperty("flag", reason == null ? 1 : 0);
        o.addProperty("message", reason == null ? "" : reason);
        return o;
    }

    private JsonElement doctorStartCall(JsonObject q) {
        Appt a = appts.get(Json.text(q, "AppointmentID"));
        Doctor d = doctors.get(Json.text(q, "DoctorID"));
        if (a == null || d == null || !d.id.equals(a.doctorId) || !a.status.equals("accepted")) {
            return Json.result(false, "No accepted appointment to call");
        }
        Patient p = patients.get(a.patientId);
        a.callState = "ringing";
        a.callType = Json.text(q, "callType").equals("2") ? "2" : "1";
        Map<String, String> data = new LinkedHashMap<>();
        data.put("callType", a.callType);
        data.put("DoctorName", d.name());
        data.put("AppointmentID", a.id);
        data.put("TokboxSession", a.tokboxSession);
        data.put("DoctorID", d.id);
        data.put("TokboxApiKey", TOKBOX_API_KEY);
        data.put("TokboxToken", a.patientToken);
        push(p.deviceToken, data, "Incoming call", d.name() + " is calling you");
        return Json.result(true, "Calling " + p.name());
    }

    /** iPatientAcceptCall / iDoctorEndCall: the call of this doctor and patient moves on. */
    private JsonElement callState(JsonObject q, String state) {
        Appt a = activeCall(q);
        if (a == null) {
            return Json.result(false, "No call in progress");
        }
        a.callState = state;
        return Json.result(true, "Call " + state);
    }

    private JsonElement patientRejectCall(JsonObject q) {
        Appt a = activeCall(q);
        if (a == null) {
            return Json.result(false, "No call in progress");
        }
        a.callState = "rejected";
        Patient p = patients.get(a.patientId);
        push(doctors.get(a.doctorId).deviceToken, new LinkedHashMap<>(), "Call rejected", PATIENT_REJECTED_CALL + ": " + p.name());
        return Json.result(true, "Call rejected");
    }

    private Appt activeCall(JsonObject q) {
        String patientId = Json.text(q, "PatientID");
        String doctorId = Json.text(q, "DoctorID");
        for (Appt a : newestFirst()) {
            if (a.patientId.equals(patientId) && doctorId.equals(a.doctorId) && !a.callState.isEmpty()) {
                return a;
            }
        }
        return null;
    }

    private JsonElement sendMedToPharmacy(JsonObject q) {
        Appt a = appts.get(Json.text(q, "AppointmentID"));
        Doctor d = doctors.get(Json.text(q, "DoctorID"));
        if (a == null || d == null || !d.id.equals(a.doctorId) || !(a.status.equals("accepted") || a.status.equals("completed"))) {
            return Json.result(false, "Appointment not found");
        }
        Patient p = patients.get(a.patientId);
        JsonObject note = new JsonObject();
        note.addProperty("Date", date(System.currentTimeMillis() / 1000, "MM/dd/yyyy"));
        note.addProperty("Note", Json.text(q, "Note"));
        note.addProperty("SelectEmergency", Json.text(q, "SelectEmergency"));
        note.addProperty("HistorySymptoms", String.valueOf(Json.bool(q, "HistorySymptoms")));
        a.note = note;
        String pharmacyId = Json.str(q, "PharmacyID");
        a.pharmacyId = pharmacyId != null && !pharmacyId.isEmpty() ? pharmacyId : p.pharmacyId;
        JsonArray medicines = Json.array(q, "Medicines");
        for (JsonElement e : medicines) {
            JsonObject m = e.getAsJsonObject();
            a.prescriptions.add(m);
            Med med = new Med();
            med.id = nextId();
            med.name = Json.text(m, "Name");
            med.strength = Json.text(m, "Strength");
            med.unit = Json.text(m, "prescriptions_dose_unit");
            med.dosage = dosage(m);
            p.meds.add(med);
        }
        a.status = "completed";
        a.callState = a.callState.isEmpty() ? "" : "ended";
        JsonObject pharmacy = pharmacy(a.pharmacyId);
        String text = medicines.size() == 0 ? d.name() + " completed your " + kindLabel(a) + "."
                : d.name() + " sent your prescription to " + (pharmacy == null ? "your pharmacy" : Json.text(pharmacy, "PharmacyName")) + ".";
        notifyPatient(a, d, "completed", text);
        return Json.result(true, medicines.size() == 0 ? "Consultation saved" : "Prescription sent to the pharmacy");
    }

    private static String dosage(JsonObject m) {
        StringBuilder s = new StringBuilder((Json.text(m, "prescriptions_dose_pick_list") + " " + Json.text(m, "prescriptions_dose_unit")).trim());
        for (String k : new String[]{"prescriptions_dose_timing", "prescriptions_dose_other", "prescriptions_duration"}) {
            String v = Json.text(m, k);
            if (!v.isEmpty()) {
                s.append(s.length() > 0 ? ", " : "").append(v);
            }
        }
        return s.toString();
    }

    // ---- medicines

    private JsonObject medicineResponse(JsonArray names, JsonArray strengths, JsonArray select) {
        JsonObject o = Json.result(true, "");
        o.add("Medicines", names);
        o.add("MedicineStrengths", strengths);
        o.add("MedicineSelect", select);
        return o;
    }

    private JsonElement medicineList(JsonObject q) {
        String prefix = Json.text(q, "MedicineName").toLowerCase();
        JsonArray names = new JsonArray();
        for (JsonElement e : medicines) {
            String name = Json.text(e.getAsJsonObject(), "MedicineName");
            if (name.toLowerCase().startsWith(prefix)) {
                JsonObject m = new JsonObject();
                m.addProperty("MedicineName", name);
                names.add(m);
            }
        }
        return medicineResponse(names, new JsonArray(), new JsonArray());
    }

    private JsonElement strengthList(JsonObject q) {
        JsonObject med = medicine(Json.text(q, "MedicineName"));
        JsonArray list = new JsonArray();
        if (med != null) {
            for (JsonElement s : Json.array(med, "Strengths")) {
                JsonObject m = new JsonObject();
                m.addProperty("MedicineName", Json.text(med, "MedicineName"));
                m.addProperty("Strength", Json.text(s.getAsJsonObject(), "Strength"));
                list.add(m);
            }
        }
        return medicineResponse(new JsonArray(), list, new JsonArray());
    }

    private JsonElement medicineSelect(JsonObject q) {
        JsonObject med = medicine(Json.text(q, "MedicineName"));
        String strength = Json.text(q, "Strength");
        JsonArray list = new JsonArray();
        for (JsonElement s : med == null ? new JsonArray() : Json.array(med, "Strengths")) {
            JsonObject st = s.getAsJsonObject();
            if (Json.text(st, "Strength").equalsIgnoreCase(strength)) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"DispenseUnitDescription", "RouteDescription", "DispenseUnitId", "LexiDrugSynId",
                        "LexiSynonymTypeId", "DoseFormDescription", "OTC", "Schedule"}) {
                    o.addProperty(k, Json.text(med, k));
                }
                o.addProperty("LexiGenProductId", Json.text(st, "LexiGenProductId"));
                o.addProperty("GenericProductName", Json.text(med, "MedicineName") + " " + Json.text(st, "Strength"));
                o.addProperty("MatchedDrugName", Json.text(med, "MedicineName"));
                o.addProperty("StrengthDescription", Json.text(st, "Strength"));
                o.addProperty("RXCUI", "");
                o.addProperty("RepresentativeNDC", "");
                list.add(o);
            }
        }
        return medicineResponse(new JsonArray(), new JsonArray(), list);
    }

    private JsonElement allMedicines() {
        JsonArray names = new JsonArray();
        for (JsonElement e : medicines) {
            JsonObject m = new JsonObject();
            m.addProperty("MedicineName", Json.text(e.getAsJsonObject(), "MedicineName"));
            names.add(m);
        }
        JsonArray top = new JsonArray();
        top.add(medicineResponse(names, new JsonArray(), new JsonArray()));
        return top;
    }

    private JsonObject medicine(String name) {
        for (JsonElement e : medicines) {
            if (Json.text(e.getAsJsonObject(), "MedicineName").equalsIgnoreCase(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- symptoms and requests

    private JsonElement allSymptoms() {
        JsonObject o = Json.result(true, "");
        JsonArray list = new JsonArray();
        for (JsonElement e : symptoms) {
            JsonObject s = new JsonObject();
            s.addProperty("SymptomID", Json.text(e.getAsJsonObject(), "SymptomID"));
            s.addProperty("SymptomName", Json.text(e.getAsJsonObject(), "SymptomName"));
            list.add(s);
        }
        o.add("Symptoms", list);
        return o;
    }

    private JsonElement symptomDetail(JsonObject q) {
        String id = Json.text(q, "symptomId");
        JsonObject seed = symptom(id);
        JsonObject o = Json.result(seed != null, seed == null ? "Symptom not found" : "");
        o.addProperty("symptomsID", id);
        o.addProperty("DeviceAccessToken", Json.text(q, "deviceAccessToken"));
        o.add("Questions", seed == null ? new JsonArray() : Json.array(seed, "Questions").deepCopy());
        return o;
    }

    private JsonObject symptom(String id) {
        for (JsonElement e : symptoms) {
            if (Json.text(e.getAsJsonObject(), "SymptomID").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject question(JsonObject symptom, String id) {
        for (JsonElement e : Json.array(symptom, "Questions")) {
            if (Json.text(e.getAsJsonObject(), "questionID").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement requestConsultation(JsonObject q, boolean withAnswers) {
        Patient p = patient(q, withAnswers ? "patientId" : "PatientID");
        if (p == null) {
            return Json.result(false, "Patient not found");
        }
        if (!p.subStatus.equals("paid")) {
            return Json.result(false, "Please complete your subscription payment first");
        }
        Appt a = newAppt(p, "1", Json.text(q, withAnswers ? "unixTimeStamp" : "Unixtimestamp"));
        List<String> names = new ArrayList<>();
        if (withAnswers) {
            for (JsonElement e : Json.array(q, "symptoms")) {
                JsonObject chosen = new JsonObject();
                String id = Json.text(e.getAsJsonObject(), "symptomId");
                chosen.addProperty("symptomId", id);
                JsonArray answers = new JsonArray();
                for (JsonElement ans : Json.array(e.getAsJsonObject(), "answers")) {
                    JsonObject qa = new JsonObject();
                    qa.addProperty("questionId", Json.text(ans.getAsJsonObject(), "questionId"));
                    qa.addProperty("answer", Json.text(ans.getAsJsonObject(), "answer"));
                    answers.add(qa);
                }
                chosen.add("answers", answers);
                a.symptomAnswers.add(chosen);
                JsonObject seed = symptom(id);
                names.add(seed == null ? id : Json.text(seed, "SymptomName"));
            }
        } else {
            for (String name : Json.text(q, "Symptoms").split(",")) {
                if (name.trim().isEmpty()) {
                    continue;
                }
                names.add(name.trim());
                for (JsonElement e : symptoms) {
                    if (Json.text(e.getAsJsonObject(), "SymptomName").equalsIgnoreCase(name.trim())) {
                        JsonObject chosen = new JsonObject();
                        chosen.addProperty("symptomId", Json.text(e.getAsJsonObject(), "SymptomID"));
                        chosen.add("answers", new JsonArray());
                        a.symptomAnswers.add(chosen);
                    }
                }
            }
        }
        if (names.isEmpty()) {
            appts.remove(a.id);
            return Json.result(false, "Please select at least one symptom");
        }
        a.symptomsText = String.join(",", names);
        announceRequest(a, p, "Your consultation request has been sent to the doctors.");
        return Json.result(true, "Your consultation request has been sent. A doctor will respond soon.");
    }

    private JsonElement requestRefill(JsonObject q) {
        Patient p = patient(q, "patientId");
        if (p == null) {
            return Json.result(false, "Patient not found");
        }
        if (!p.subStatus.equals("paid")) {
            return Json.result(false, "Please complete your subscription payment first");
        }
        JsonArray chosen = Json.array(q, "medicines");
        if (chosen.size() == 0) {
            return Json.result(false, "Please select a medicine to refill");
        }
        Appt a = newAppt(p, "2", "");
        for (JsonElement e : chosen) {
            JsonObject m = e.getAsJsonObject();
            a.refillMeds.add((Json.text(m, "medicinename") + " " + Json.text(m, "strength")).trim());
        }
        a.symptomsText = "Refill: " + String.join(", ", a.refillMeds);
        announceRequest(a, p, "Your refill request has been sent to the doctors.");
        return Json.result(true, "Your refill request has been sent. A doctor will respond soon.");
    }

    private Appt newAppt(Patient p, String kind, String unix) {
        Appt a = new Appt();
        a.id = nextId();
        a.patientId = p.id;
        a.kind = kind;
        a.created = unix.matches("\\d+") ? Long.parseLong(unix) : System.currentTimeMillis() / 1000;
        a.pharmacyId = p.pharmacyId;
        appts.put(a.id, a);
        return a;
    }

    /** A new request reaches every seeded doctor: unread count, push; the patient gets a notice. */
    private void announceRequest(Appt a, Patient p, String patientText) {
        for (Doctor d : doctors.values()) {
            d.unread++;
            push(d.deviceToken, new LinkedHashMap<>(), kindLabel(a),
                    CONSULTATION_REQUEST + " from " + p.name() + (a.kind.equals("2") ? " (refill)" : ""));
        }
        addNotification(a, null, "requested", patientText);
    }

    private JsonElement medsForRefill(JsonObject q) {
        Patient p = patient(q, "patientId");
        JsonObject o = new JsonObject();
        o.addProperty("success", String.valueOf(p != null));
        o.addProperty("patientId", p == null ? "" : p.id);
        o.addProperty("deviceAccessToken", Json.text(q, "deviceAccessToken"));
        JsonArray list = new JsonArray();
        if (p != null) {
            for (Med m : p.meds) {
                JsonObject r = new JsonObject();
                r.addProperty("patientMedicineId", m.id);
                r.addProperty("medicinename", m.name);
                r.addProperty("dosage", m.dosage);
                r.addProperty("strength", m.strength);
                r.addProperty("unit", m.unit);
                list.add(r);
            }
        }
        o.addProperty("message", p == null ? "Patient not found" : list.size() == 0 ? "No medicines to refill" : "");
        o.add("medicines", list);
        return o;
    }

    // ---- billing

    private JsonElement registerPayment(JsonObject q) {
        Patient p = patient(q, "PatientID");
        if (p == null) {
            return Json.result(false, "Patient not found");
        }
        String typeId = Json.str(q, "Subscription");
        JsonObject type = null;
        for (JsonElement t : paymentTypes) {
            if (Json.text(t.getAsJsonObject(), "PaymentTypeId").equals(typeId)) {
                type = t.getAsJsonObject();
            }
        }
        String number = Json.text(q, "CardNumber").replaceAll("\\D", "");
        if (type == null || number.length() < 12) {
            return paymentStatusJson(p, false, type == null ? "Please choose a subscription" : "Please enter a valid card number");
        }
        // Only the last four digits and the chosen type are kept, and subStatus is left as it was,
        // so saving a card never makes a patient count as paid here.
        p.cardLast4 = number.substring(number.length() - 4);
        p.subTypeId = type.get("PaymentTypeId").getAsInt();
        p.subTypeName = Json.text(type, "PaymentType");
        return paymentStatusJson(p, true, "Card ending in " + p.cardLast4 + " saved. No payment has been taken yet.");
    }

    private JsonElement paymentStatus(JsonObject q) {
        Patient p = patient(q, "patientId");
        return p == null ? Json.result(false, "Patient not found") : paymentStatusJson(p, true, "");
    }

    private JsonObject paymentStatusJson(Patient p, boolean success, String message) {
        JsonObject o = Json.result(success, message);
        o.addProperty("patientId", p.id);
        o.addProperty("deviceAccessToken", p.deviceAccessToken);
        boolean pharmacy = pharmacy(p.pharmacyId) != null;
        boolean physician = p.physician != null;
        o.addProperty("basicProfileStatus", String.valueOf(p.basicDone));
        o.addProperty("pharmacyStatus", String.valueOf(pharmacy));
        o.addProperty("subscription_status", p.subStatus);
        o.addProperty("physicianStatus", String.valueOf(physician));
        o.addProperty("myhealthStatus", String.valueOf(p.medicalSaved));
        int done = (p.basicDone ? 1 : 0) + (pharmacy ? 1 : 0) + (p.subStatus.equals("paid") ? 1 : 0) + (physician ? 1 : 0) + (p.medicalSaved ? 1 : 0);
        o.addProperty("complete_percentage", String.valueOf(done * 20));
        o.addProperty("stripe_customer_id", "");
        o.addProperty("subscription", String.valueOf(p.subTypeId));
        o.addProperty("subscription_expires_on", p.subExpires);
        o.addProperty("subscription_type", p.subTypeName);
        return o;
    }

    // ---- health history

    private JsonElement healthHistory(JsonObject q, String base) {
        Patient p = patient(q, "patientId");
        if (p == null) {
            return Json.result(false, "Patient not found");
        }
        JsonObject o = Json.result(true, "");
        o.addProperty("id", Integer.parseInt(p.id));
        o.addProperty("patientId", p.id);
        o.addProperty("deviceAccessToken", p.deviceAccessToken);
        o.add("medicalHistory", p.medical);
        o.add("habitHistory", p.habit);
        JsonArray meds = new JsonArray();
        for (Med m : p.meds) {
            JsonObject h = new JsonObject();
            h.addProperty("PatientMedicineID", m.id);
            h.addProperty("GenericProductName", m.name);
            h.addProperty("MatchedDrugName", m.label());
            h.addProperty("MedicineDosage", m.dosage);
            h.addProperty("StrengthDescription", m.strength);
            h.addProperty("DispenseUnitDescription", m.unit);
            meds.add(h);
        }
        o.add("medicineDoseSpotHistory", meds);
        o.addProperty("allergies", p.allergies);
        o.addProperty("surgeries", p.surgeries);
        Doc latest = p.latestDoc();
        o.addProperty("DocumentPath", latest == null ? null : docUrl(latest, base));
        JsonArray urls = new JsonArray();
        for (Doc d : p.docs) {
            urls.add(docUrl(d, base));
        }
        o.add("docUrls", urls);
        return o;
    }

    private JsonElement saveMedicalHistory(JsonObject q) {
        Patient p = patient(q, "patientId");
        if (p == null) {
            return Json.result(false, "Patient not found");
        }
        for (String f : Records.MEDICAL_FLAGS) {
            p.medical.addProperty(f, Json.bool(q, f));
        }
        p.medical.addProperty("cancerTxt", Json.text(q, "cancerTxt"));
        p.medical.addProperty("otherTxt", Json.text(q, "otherTxt"));
        p.medicalSaved = true;
        return Json.result(true, "Medical history saved");
    }

    private JsonElement saveHabitHistory(JsonObject q) {
        Patient p = patient(q, "patientId");
        if (p == null) {
            return Json.result(false, "Patient not found");
        }
        for (String f : new String[]{"exerciseRegularly", "isDrink", "isSmoke", "isTakeDrugs"}) {
            p.habit.addProperty(f, Json.bool(q, f));
        }
        return Json.result(true, "Personal habits saved");
    }

    private JsonElement saveAllergies(JsonObject q) {
        Patient p = patient(q, "patientId");
        if (p == null) {
            return Json.result(false, "Patient not found");
        }
        p.allergies = Json.text(q, "allergiesDetails");
        p.surgeries = Json.text(q, "surgeryDetails");
        p.allergySkip = Json.bool(q, "isallergiesSkip") || p.allergies.isEmpty();
        p.surgerySkip = Json.bool(q, "isSurgicalSkip") || p.surgeries.isEmpty();
        return Json.result(true, "Allergies and surgical history saved");
    }

    private JsonElement addMedication(JsonObject q) {
        Patient p = patient(q, "patientId");
        String name = Json.text(q, "medName");
        if (p == null || name.isEmpty()) {
            return Json.result(false, p == null ? "Patient not found" : "Please enter a medicine");
        }
        Med m = new Med();
        m.id = nextId();
        m.name = name;
        m.strength = Json.text(q, "strength");
        m.unit = Json.text(q, "unit");
        m.dosage = Json.text(q, "DosePerDay");
        p.meds.add(m);
        return Json.result(true, "Medication added");
    }

    private JsonElement deleteMedication(JsonObject q) {
        Patient p = patient(q, "patientId");
        String id = Json.text(q, "patientMedicineId");
        if (p != null && p.meds.removeIf(m -> m.id.equals(id))) {
            return Json.result(true, "Medication deleted");
        }
        return Json.result(false, "Medication not found");
    }

    private JsonElement upload(JsonObject q, List<Json.FilePart> files) throws IOException {
        Patient p = patients.get(Json.text(q, "patientId"));
        if (p == null || files.isEmpty()) {
            return Json.result(false, p == null ? "Patient not found" : "No file received");
        }
        Json.FilePart file = files.get(0);
        Doc d = new Doc();
        d.name = Path.of(file.fileName).getFileName().toString();
        d.storedName = nextId() + "-" + d.name.replaceAll("[^A-Za-z0-9._-]", "_");
        d.type = Json.text(q, "type");
        Files.write(docsDir.resolve(d.storedName), file.content);
        p.docs.add(d);
        return Json.result(true, "Document uploaded");
    }

    private static String docUrl(Doc d, String base) {
        return base + "/docs/" + d.storedName;
    }

    // ---- notifications

    private void notifyPatient(Appt a, Doctor d, String type, String text) {
        addNotification(a, d, type, text);
        Patient p = patients.get(a.patientId);
        push(p.deviceToken, new LinkedHashMap<>(), "Appointment " + type, text);
    }

    private void addNotification(Appt a, Doctor d, String type, String text) {
        Patient p = patients.get(a.patientId);
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject n = new JsonObject();
        n.addProperty("NotificationID", nextId());
        n.addProperty("PatientID", p.id);
        n.addProperty("AppointmentID", a.id);
        n.addProperty("DoctorId", d == null ? "" : d.id);
        n.addProperty("DoctorName", d == null ? "" : d.name());
        n.addProperty("NotificationType", type);
        n.addProperty("NotificationMessage", text);
        n.addProperty("notificationTime", now);
        n.addProperty("UnixTimestamp", now);
        n.addProperty("ConsultationTime", a.time);
        n.addProperty("appointmentTime", (a.date + " " + a.time).trim());
        n.addProperty("symptoms", a.symptomsText);
        n.addProperty("TokboxApiKey", a.tokboxSession == null ? "" : TOKBOX_API_KEY);
        n.addProperty("TokboxSessionId", a.tokboxSession == null ? "" : a.tokboxSession);
        n.addProperty("TokboxToken", a.patientToken == null ? "" : a.patientToken);
        notifications.add(0, n);
        p.unread++;
    }

    private JsonElement patientNotifications(JsonObject q) {
        Patient p = patient(q, "PatientID");
        JsonObject o = Json.result(p != null, p == null ? "Patient not found" : "");
        JsonArray list = new JsonArray();
        for (JsonObject n : notifications) {
            if (p != null && n.get("PatientID").getAsString().equals(p.id)) {
                list.add(n);
            }
        }
        o.add("Notifications", list);
        return o;
    }

    private JsonElement patientUnread(JsonObject q, boolean reset) {
        Patient p = patient(q, "PatientID");
        if (p == null) {
            JsonObject o = Json.result(false, "Patient not found");
            o.addProperty("NewCount", "0");
            return o;
        }
        if (reset) {
            p.unread = 0;
        }
        JsonObject o = Json.result(true, "");
        o.addProperty("NewCount", String.valueOf(p.unread));
        return o;
    }

    private JsonElement appointmentHistory(JsonObject q, String base) {
        Patient p = patient(q, "patientId");
        JsonObject o = Json.result(p != null, p == null ? "Patient not found" : "");
        JsonArray list = new JsonArray();
        for (Appt a : newestFirst()) {
            if (p != null && a.patientId.equals(p.id)) {
                Doctor d = doctors.get(a.doctorId);
                JsonObject h = new JsonObject();
                h.addProperty("date", a.date.isEmpty() ? date(a.created, "MM/dd/yyyy") : a.date + " " + a.time);
                h.addProperty("appointmentDeatils", base + "/appointment/" + a.id + ".html");
                h.addProperty("doctorDetails", d == null ? "" : d.name());
                h.addProperty("doctorName", d == null ? "Awaiting doctor" : d.name());
                h.addProperty("reasonToCall", a.symptomsText);
                h.addProperty("status", a.statusLabel());
                list.add(h);
            }
        }
        o.add("Appointments", list);
        return o;
    }

    // ---- profile: languages, pharmacy, physician

    private JsonElement languageList() {
        JsonObject o = Json.result(true, "");
        JsonArray list = new JsonArray();
        for (JsonElement e : languages) {
            list.add(Records.language(Json.text(e.getAsJsonObject(), "LanguageID"), Json.text(e.getAsJsonObject(), "LanguageName"), null));
        }
        o.add("Languages", list);
        return o;
    }

    private String languageName(String id) {
        for (JsonElement e : languages) {
            if (Json.text(e.getAsJsonObject(), "LanguageID").equals(id)) {
                return Json.text(e.getAsJsonObject(), "LanguageName");
            }
        }
        return id;
    }

    private JsonElement savePharmacy(JsonObject q) {
        Patient p = patient(q, "patientId");
        String id = Json.text(q, "PharmacyId");
        if (p == null || pharmacy(id) == null) {
            return Json.result(false, p == null ? "Patient not found" : "Pharmacy not found");
        }
        p.pharmacyId = id;
        return Json.result(true, "Pharmacy saved");
    }

    private JsonElement searchPharmacy(JsonObject q) {
        boolean byZip = !Json.text(q, "type").equals("2");
        String zip = Json.text(q, "Zip");
        String city = Json.text(q, "City");
        String state = Json.text(q, "State");
        JsonArray list = new JsonArray();
        for (JsonElement e : pharmacies) {
            JsonObject ph = e.getAsJsonObject();
            boolean match = byZip ? Json.text(ph, "ZipCode").equals(zip)
                    : Json.text(ph, "City").equalsIgnoreCase(city) && Json.text(ph, "State").equalsIgnoreCase(state);
            if (match) {
                list.add(ph.deepCopy());
            }
        }
        return list;
    }

    private JsonObject pharmacy(String id) {
        for (JsonElement e : pharmacies) {
            if (id != null && Json.text(e.getAsJsonObject(), "PharmacyID").equals(id)) {
                return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    private JsonElement savePhysician(JsonObject q) {
        Patient p = patient(q, "PatientID");
        if (p == null) {
            return Json.result(false, "Patient not found");
        }
        JsonObject stored = q.deepCopy();
        for (String k : new String[]{"PhysicianName", "Phone", "Fax", "Address1", "Address2", "City", "State", "ZipCode", "Country", "PatientID"}) {
            stored.addProperty(k, Json.text(q, k));
        }
        p.physician = stored;
        return Json.result(true, "Primary physician saved");
    }

    // ---- shared

    /** The patient whose id the request sends under key (PatientID or patientId, as the endpoint's caller spells it). */
    private Patient patient(JsonObject q, String key) {
        String id = Json.str(q, key);
        return id == null ? null : patients.get(id);
    }

    Patient patientByEmail(String email) {
        for (Patient p : patients.values()) {
            if (p.email.equalsIgnoreCase(email)) {
                return p;
            }
        }
        return null;
    }

    private Doctor doctorByEmail(String email) {
        for (Doctor d : doctors.values()) {
            if (d.email.equalsIgnoreCase(email)) {
                return d;
            }
        }
        return null;
    }

    private void seedPatient(JsonObject s) {
        Patient p = new Patient(Json.text(s, "PatientID"), Json.text(s, "Email"), Json.text(s, "Password"));
        p.mobile = Json.text(s, "MobileNumber");
        for (String k : Records.PROFILE_KEYS) {
            p.profile.addProperty(k, Json.text(s, k));
        }
        for (JsonElement l : Json.array(s, "Languages")) {
            p.languageIds.add(l.getAsString());
        }
        p.basicDone = !Json.text(s, "FirstName").isEmpty();
        p.pharmacyId = Json.str(s, "PharmacyID");
        patients.put(p.id, p);
    }

    private List<Appt> newestFirst() {
        List<Appt> list = new ArrayList<>(appts.values());
        list.sort(Comparator.comparingLong((Appt a) -> a.created).thenComparing(a -> Integer.parseInt(a.id)).reversed());
        return list;
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private static String kindLabel(Appt a) {
        return a.kind.equals("2") ? "refill request" : "consultation request";
    }

    private static String date(long unixSeconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(unixSeconds * 1000));
    }

    /**
     * Pushes only pile up in memory until takePushes removes them, and one aimed at a null or
     * empty token is dropped without notice.
     */
    private void push(String deviceToken, Map<String, String> data, String title, String body) {
        if (deviceToken != null && !deviceToken.isEmpty()) {
            pushes.computeIfAbsent(deviceToken, k -> new ArrayList<>()).add(new Push(data, title, body));
        }
    }
}
