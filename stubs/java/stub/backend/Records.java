/*
 * Part of the stand-in for the app's backend (see BackendServer), written from the app's calls:
 * the records it keeps in memory and the JSON shapes the app reads back from them.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Records {
    private Records() {
    }

    /** Profile keys kept as the app sends them to iDSRegisterDetailInfo. */
    static final String[] PROFILE_KEYS = {"FirstName", "LastName", "DateOfBirth", "Sex", "Address1", "Address2",
            "City", "State", "ZipCode", "Country", "Profession", "Matiralstatus", "Race"};

    static final String[] MEDICAL_FLAGS = {"arthritis", "asthma", "backDisorder", "bloodDiseaseAnemia", "cancer",
            "colitis", "depression", "diabetes", "epilepsy", "gallbladderDisease", "glaucoma", "heartDisease",
            "hepatitis", "highBloodPressure", "highBloodPressureChestPain", "hivAids", "kidneyStones", "lungDisease",
            "other", "recentTickBites", "stroke", "thyroidDisease", "ulcers", "venerealDisease"};

    static final class Patient {
        String id;
        String email;
        String password;
        String mobile = "";
        String deviceToken;
        String deviceAccessToken;
        final JsonObject profile = new JsonObject();
        final List<String> languageIds = new ArrayList<>();
        boolean basicDone;
        JsonObject physician;
        String pharmacyId;
        String subStatus = "unpaid";
        int subTypeId;
        String subTypeName = "";
        String subExpires = "";
        String cardLast4;
        JsonObject medical;
        JsonObject habit;
        boolean medicalSaved;
        String allergies = "";
        String surgeries = "";
        boolean allergySkip = true;
        boolean surgerySkip = true;
        final List<Med> meds = new ArrayList<>();
        final List<Doc> docs = new ArrayList<>();
        int unread;

        Patient(String id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
            for (String k : PROFILE_KEYS) {
                profile.addProperty(k, "");
            }
            medical = new JsonObject();
            medical.addProperty("id", Integer.parseInt(id));
            medical.addProperty("patientId", id);
            for (String f : MEDICAL_FLAGS) {
                medical.addProperty(f, false);
            }
            medical.addProperty("cancerTxt", "");
            medical.addProperty("otherTxt", "");
            habit = new JsonObject();
            habit.addProperty("id", Integer.parseInt(id));
            habit.addProperty("patientId", id);
            habit.addProperty("exerciseRegularly", false);
            habit.addProperty("isDrink", false);
            habit.addProperty("isSmoke", false);
            habit.addProperty("isTakeDrugs", false);
        }

        String name() {
            String n = (profile.get("FirstName").getAsString() + " " + profile.get("LastName").getAsString()).trim();
            return n.isEmpty() ? email : n;
        }

        Doc latestDoc() {
            return docs.isEmpty() ? null : docs.get(docs.size() - 1);
        }
    }

    /** A medicine on the patient's list, entered by the patient or prescribed by a doctor. */
    static final class Med {
        String id;
        String name;
        String strength;
        String unit;
        String dosage;

        String label() {
            return strength == null || strength.isEmpty() ? name : name + " " + strength;
        }
    }

    static final class Doc {
        String name;
        String storedName;
        String type;
    }

    static final class Doctor {
        final String id;
        final String email;
        final String password;
        final JsonObject seed;
        String deviceToken;
        int unread;

        Doctor(JsonObject seed) {
            this.seed = seed;
            this.id = Json.text(seed, "DoctorID");
            this.email = Json.text(seed, "Email");
            this.password = Json.text(seed, "Password");
        }

        String name() {
            return "Dr. " + (Json.text(seed, "FirstName") + " " + Json.text(seed, "LastName")).trim();
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("DoctorID", id);
            return o;
        }

        JsonObject details() {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"Address", "DEA", "Email", "ExpirationDateDEA", "ExpirationDateStateLicense",
                    "FirstName", "LastName", "NPINumber", "ProfileUrl", "SSN", "StateLicenseNo"}) {
                o.addProperty(k, Json.text(seed, k));
            }
            for (String k : new String[]{"Certification", "Education", "Speciality", "WorkExperience"}) {
                o.add(k, Json.array(seed, k));
            }
            return o;
        }
    }

    static final class Appt {
        String id;
        String patientId;
        String doctorId;
        String kind;              // "1" consultation, "2" refill
        String status = "pending"; // pending, accepted, declined, completed
        long created;
        String symptomsText = "";
        JsonArray symptomAnswers = new JsonArray(); // [{symptomId, answers:[{questionId, answer}]}]
        final List<String> refillMeds = new ArrayList<>();
        String date = "";
        String time = "";
        String tokboxSession;
        String doctorToken;
        String patientToken;
        String callState = "";
        String callType = "";
        JsonObject note;
        JsonArray prescriptions = new JsonArray();
        String pharmacyId;

        String isUpcoming() {
            switch (status) {
                case "accepted":
                    return "1";
                case "completed":
                    return "2";
                default:
                    return "0";
            }
        }

        String statusLabel() {
            return Character.toUpperCase(status.charAt(0)) + status.substring(1);
        }

        /** AppointmentRequestD as the doctor's lists read it. */
        JsonObject json(Patient p, Doctor d, String apiKey) {
            JsonObject o = new JsonObject();
            o.addProperty("appointmentId", id);
            o.addProperty("patientid", patientId);
            o.addProperty("patientName", p == null ? "" : p.name());
            o.addProperty("doctorId", doctorId == null ? "" : doctorId);
            o.addProperty("doctorName", d == null ? "" : d.name());
            o.addProperty("symptoms", symptomsText);
            o.addProperty("consultationDate", date);
            o.addProperty("consultationTime", time);
            o.addProperty("isRefill", kind);
            o.addProperty("isUpcoming", isUpcoming());
            o.addProperty("UnixTimestamp", String.valueOf(created));
            o.addProperty("PharmacyID", pharmacyId != null ? pharmacyId : p == null ? null : p.pharmacyId);
            o.addProperty("TokboxApiKey", tokboxSession == null ? "" : apiKey);
            o.addProperty("TokboxSessionId", tokboxSession == null ? "" : tokboxSession);
            o.addProperty("TokboxToken", doctorToken == null ? "" : doctorToken);
            return o;
        }
    }

    static JsonObject language(String id, String name, String assId) {
        JsonObject o = new JsonObject();
        o.addProperty("LanguageID", id);
        o.addProperty("LanguageName", name);
        if (assId == null) {
            o.add("AssLangID", JsonNull.INSTANCE);
        } else {
            o.addProperty("AssLangID", assId);
        }
        o.addProperty("isRemove", false);
        return o;
    }
}
