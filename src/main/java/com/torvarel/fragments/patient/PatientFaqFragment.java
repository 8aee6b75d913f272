/*
 * Shows a screen of FAQ cards in which tapping a card shows or hides the answer text beneath it.
 * onCreateView inflates the layout only once and keeps it in the inherited root field. On that
 * first inflation initInstances installs the toolbar as PatientHomeActivity's action bar and looks
 * up each card and answer view by id. onActivityCreated then registers this fragment as the click
 * listener on every card, so it relies on initInstances having filled the card fields. onClick
 * matches the clicked card to its answer and flips that answer between GONE and VISIBLE, and the
 * home (up) action pops the fragment back stack.
 */
package com.torvarel.fragments.patient;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;

/**
 * Implements View.OnClickListener so that a single instance can serve as the listener for all the
 * cards, with onClick telling them apart by view id rather than using one anonymous listener per
 * card.
 */
public class PatientFaqFragment extends PatientBaseFragment implements View.OnClickListener{
	/**
	 * Holds the class's simple name, set once when the class loads; it is public, static and not
	 * final, so any code can read or reassign it.
	 */
	public static String TAG = PatientFaqFragment.class.getSimpleName() ;
	/**
	 * The tappable question cards. Each one is filled in by initInstances and gets this fragment
	 * as its click listener in onActivityCreated, so a card added here needs a lookup, a listener
	 * registration and an onClick case.
	 */
	private CardView cvTelemedicine,cvAppropriateMedicalCondition,cvHowLongIsEachConsultation,cvProvidersAppraised,
			cvWhatAboutPrescriptions,cvConsultWithARealDoctor,cvHowDoIPay,cvWhenToUseWebClinic, cvWhenWouldIUse9to9Webclinic,
			cvIsPreExistingConditionCovered,cvWhenCanIStartUsing9to9Webclinic,cvCanIPayForMyVisit,cvDoAllFamilyMembersLive,
			cvCanIAddFamilyMembers,cvMinimumAgeRequirement,cvAverageResponseTime,cvOperatingHoursFor9to9webclinic,cvCanIUseWhenTraveling,
			cvCanBeAccessOnMobileDevices,cvCanHandleMyMedicalEmergency,cvHowDifferentFromOther,cvMayBeRestrictedByLaw,
			cvIs9to9WebclinicSafe,cvWhatCertificationsAreThere,cvWillIHaveARecord,cvDoProvidersHaveAccess,cvIsMyElectricHealthRecord,
			cvCanIGetCopy,cvHowDoICancelService,cvWhatIfINeedTests,cvWillInsuranceCoverAnVisit,
			cvWhatIfMyPreferredPharmacy,cvExamplesOfWhatCanBeTreated,cvCostToUse9to9Webclinic,cvReviewMedicalHistory,cvRecommendsForSpecialist,
			cvChargedForMissSchedule,cvSameAsNurseHotline,cvWhy9to9Webclinic,cvYour9to9WebclinicAccount,cvWhatIsPrescriprionPolicy,cvCanPhysicianPrescribeMedicine;

	/**
	 * The answer views, one per card, whose visibility onClick toggles. A field whose lookup is
	 * missing from initInstances stays null, and onClick would then throw when its card is tapped.
	 */
	private TextView tvTelemedicine,tvAppropriateMedicalCondition,tvHowLongIsEachConsultation,tvProvidersAppraised,
			tvWhatAboutPrescriptions,tvConsultWithARealDoctor,tvHowDoIPay,tvWhenToUseWebClinic, tvWhenWouldIUse9to9Webclinic,
			tvIsPreExistingConditionCovered,tvWhenCanIStartUsing9to9Webclinic,tvCanIPayForMyVisit,tvDoAllFamilyMembersLive,
			tvCanIAddFamilyMembers,tvMinimumAgeRequirement,tvAverageResponseTime,tvOperatingHoursFor9to9webclinic,tvCanIUseWhenTraveling,
			tvCanBeAccessOnMobileDevices,tvCanHandleMyMedicalEmergency,tvHowDifferentFromOther,tvMayBeRestrictedByLaw,
			tvIs9to9WebclinicSafe,tvWhatCertificationsAreThere,tvWillIHaveARecord,tvDoProvidersHaveAccess,tvIsMyElectricHealthRecord,
			tvCanIGetCopy,tvHowDoICancelService,tvWhatIfINeedTests,tvWillInsuranceCoverAnVisit,
			tvWhatIfMyPreferredPharmacy,tvExamplesOfWhatCanBeTreated,tvCostToUse9to9Webclinic,tvWhy9to9Webclinic,tvReviewMedicalHistory,
			tvRecommmendsForSpecialist,tvChargedForMissSchedule,tvSameAsNurseHotline,tvYour9to9WebClinicAccount,tvWhatIsPrescriprionPolicy,
			tvCanPhysicianPrescribeMedicine;
	/**
	 * The layout's own Toolbar, kept so initInstances can hand it to the host activity as the
	 * support action bar.
	 */
	private Toolbar toolbar;

	/**
	 * Builds the fragment with no arguments Bundle, so there is no state to restore from
	 * arguments; the result is the same as calling the constructor directly.
	 */
	public static PatientFaqFragment newInstance() {
		PatientFaqFragment fragment = new PatientFaqFragment();
		return fragment;
	}

	/**
	 * Reports the FAQ identifier from the FragmentId enum as this fragment's answer to the
	 * base-class method it overrides.
	 */
	@Override
	public FragmentId getFragmentId() {
		return FragmentId.PATIENT_FAQ_FRAGMENT;
	}


	/**
	 * Returns the cached root view if one exists, so later calls (for example after returning from
	 * the back stack) hand back the same view tree with its answers still expanded or collapsed as
	 * they were.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflation and lookups happen only on the first call. Because initInstances sits inside
		// this branch, the action-bar title and up button are configured only on that first call
		// and are not reapplied when the cached view is reused. attachToRoot is false because the
		// fragment manager attaches the returned view itself.
		if(root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.fragment_patient_faq,container,false);
			initInstances();
		}
		return root;
	}

	/**
	 * Needs root to be inflated and getActivity() to be a PatientHomeActivity; any other host
	 * makes the casts below throw ClassCastException.
	 */
	private void initInstances(){
		// The toolbar must become the support action bar before the getSupportActionBar() calls
		// that follow, because those calls set the title and up button on whichever bar is
		// installed at that moment.
		toolbar = (Toolbar)root.findViewById(R.id.toolbar);
		((PatientHomeActivity)getActivity()).setSupportActionBar(toolbar);
		// Reaches the drawer toggle through a static field of PatientHomeActivity and turns off
		// its drawer (hamburger) indicator, so the up arrow enabled below shows in its place. A
		// click on that arrow then reaches onOptionsItemSelected as android.R.id.home.
		PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
		((PatientHomeActivity)getActivity()).getSupportActionBar().setTitle("FAQs");
		((PatientHomeActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		((PatientHomeActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
		((PatientHomeActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Each findViewById returns null if the id is absent from fragment_patient_faq. A null
		// card would make onActivityCreated throw when it registers the listener, so every id
		// looked up here must exist in that layout.
		cvTelemedicine = (CardView)root.findViewById(R.id.cv_telemedicine);
		cvAppropriateMedicalCondition = (CardView)root.findViewById(R.id.cv_appropriate_for_medical_condition);
		cvHowLongIsEachConsultation = (CardView)root.findViewById(R.id.cv_how_long_is_each_consultation);
		cvProvidersAppraised = (CardView)root.findViewById(R.id.cv_providers_appraised);
		cvWhatAboutPrescriptions = (CardView)root.findViewById(R.id.cv_what_about_prescriptions);
		cvConsultWithARealDoctor = (CardView)root.findViewById(R.id.cv_consult_with_a_real_doctor);
		cvHowDoIPay = (CardView)root.findViewById(R.id.cv_how_do_i_pay);
		cvWhenToUseWebClinic = (CardView)root.findViewById(R.id.cv_when_to_use_9to9_web_clinic);
		cvWhenWouldIUse9to9Webclinic = (CardView)root.findViewById(R.id.cv_when_would_i_use_9to9_web_clinic);
		cvIsPreExistingConditionCovered = (CardView)root.findViewById(R.id.cv_is_pre_existing_condition_covered);
		cvWhenCanIStartUsing9to9Webclinic = (CardView)root.findViewById(R.id.cv_when_can_i_start_using_9to9_web_clinic);
		cvCanIPayForMyVisit = (CardView)root.findViewById(R.id.cv_can_i_pay_for_my_visit);
		cvDoAllFamilyMembersLive = (CardView)root.findViewById(R.id.cv_do_all_family_members_live);
		cvCanIAddFamilyMembers = (CardView)root.findViewById(R.id.cv_can_i_add_family_members);
		cvMinimumAgeRequirement = (CardView)root.findViewById(R.id.cv_minimum_age_requirement);
		cvAverageResponseTime = (CardView)root.findViewById(R.id.cv_average_response_time);
		cvOperatingHoursFor9to9webclinic = (CardView)root.findViewById(R.id.cv_operating_hours_for_9to9webclinic);
		cvCanIUseWhenTraveling = (CardView)root.findViewById(R.id.cv_can_i_use_when_traveling);
		cvCanBeAccessOnMobileDevices = (CardView)root.findViewById(R.id.cv_can_be_access_on_mobile_devices);
		cvCanHandleMyMedicalEmergency = (CardView)root.findViewById(R.id.cv_can_handle_my_medical_emergency);
		cvHowDifferentFromOther = (CardView)root.findViewById(R.id.cv_how_different_from_other);
		cvMayBeRestrictedByLaw = (CardView)root.findViewById(R.id.cv_may_be_restricted_by_law);
		cvIs9to9WebclinicSafe = (CardView)root.findViewById(R.id.cv_is_9to9Webclinic_safe);
		cvWhatCertificationsAreThere = (CardView)root.findViewById(R.id.cv_what_certifications_are_there);
		cvWillIHaveARecord = (CardView)root.findViewById(R.id.cv_will_i_have_a_record);
		cvDoProvidersHaveAccess = (CardView)root.findViewById(R.id.cv_do_providers_have_access);
		cvIsMyElectricHealthRecord = (CardView)root.findViewById(R.id.cv_is_my_electric_health_record);
		cvCanIGetCopy = (CardView)root.findViewById(R.id.cv_can_i_get_copy);
		cvHowDoICancelService = (CardView)root.findViewById(R.id.cv_how_do_i_cancel_service);
		cvWhatIfINeedTests = (CardView)root.findViewById(R.id.cv_what_if_i_need_tests);
		cvWillInsuranceCoverAnVisit = (CardView)root.findViewById(R.id.cv_will_insurance_cover_an_visit);
		cvWhatIfMyPreferredPharmacy = (CardView)root.findViewById(R.id.cv_what_if_my_preferred_pharmacy);
		cvExamplesOfWhatCanBeTreated = (CardView)root.findViewById(R.id.cv_examples_of_what_can_be_treated);
		cvCostToUse9to9Webclinic = (CardView)root.findViewById(R.id.cv_cost_to_use_9to9_web_clinic);
		cvReviewMedicalHistory = (CardView)root.findViewById(R.id.cv_review_medical_history);
		cvRecommendsForSpecialist = (CardView)root.findViewById(R.id.cv_recommends_for_specialist);
		cvChargedForMissSchedule = (CardView)root.findViewById(R.id.cv_charged_for_miss_schedule);
		cvSameAsNurseHotline = (CardView)root.findViewById(R.id.cv_same_as_nurses_hotline);
		cvWhy9to9Webclinic = (CardView)root.findViewById(R.id.cv_why_9to9_web_clinic);
		cvYour9to9WebclinicAccount = (CardView)root.findViewById(R.id.cv_your_9to9_web_clinic_record);
		cvWhatIsPrescriprionPolicy = (CardView)root.findViewById(R.id.cv_what_is_prescription_policy);
		cvCanPhysicianPrescribeMedicine = (CardView)root.findViewById(R.id.cv_can_a_physician_prescribe_medicine);

		// The answer lookups run in a different order from the card lookups, but pairing happens
		// only through the field names and the switch in onClick, so the order does not matter.
		// Several ids differ in spelling from their fields; keep the ids exactly as the layout
		// declares them.
		tvTelemedicine = (TextView)root.findViewById(R.id.tv_what_is_telemedicine);
		tvReviewMedicalHistory = (TextView)root.findViewById(R.id.tv_review_medical_history);
		tvRecommmendsForSpecialist = (TextView)root.findViewById(R.id.tv_recommends_for_specialist);
		tvChargedForMissSchedule = (TextView)root.findViewById(R.id.tv_charged_for_miss_schedule);
		tvSameAsNurseHotline = (TextView)root.findViewById(R.id.tv_same_as_nurses_hotline);
		tvAppropriateMedicalCondition = (TextView)root.findViewById(R.id.tv_appropriate_medical_condition);
		tvHowLongIsEachConsultation = (TextView)root.findViewById(R.id.tv_how_long_is_each_consultation);
		tvProvidersAppraised = (TextView)root.findViewById(R.id.tv_providers_appraised);
		tvWhatAboutPrescriptions = (TextView)root.findViewById(R.id.tv_what_about_prescriptions);
		tvConsultWithARealDoctor = (TextView)root.findViewById(R.id.tv_consult_with_a_real_doctor);
		tvHowDoIPay = (TextView)root.findViewById(R.id.tv_how_do_i_pay);
		tvWhenToUseWebClinic = (TextView)root.findViewById(R.id.tv_when_to_use_9to9_web_clinic);
		tvWhenWouldIUse9to9Webclinic = (TextView)root.findViewById(R.id.tv_when_would_i_use_9to9_web_clinic);
		tvIsPreExistingConditionCovered = (TextView)root.findViewById(R.id.tv_is_pre_existing_condition_covered);
		tvWhenCanIStartUsing9to9Webclinic = (TextView)root.findViewById(R.id.tv_when_can_i_start_using_9to9_web_clinic);
		tvCanIPayForMyVisit = (TextView)root.findViewById(R.id.tv_can_i_pay_for_my_visit);
		tvDoAllFamilyMembersLive = (TextView)root.findViewById(R.id.tv_do_all_family_members_live);
		tvCanIAddFamilyMembers = (TextView)root.findViewById(R.id.tv_can_i_add_family_members);
		tvMinimumAgeRequirement = (TextView)root.findViewById(R.id.tv_minimum_age_requirement);
		tvAverageResponseTime = (TextView)root.findViewById(R.id.tv_average_response_time);
		tvOperatingHoursFor9to9webclinic = (TextView)root.findViewById(R.id.tv_operating_hours_for_9to9webclinic);
		tvCanIUseWhenTraveling = (TextView)root.findViewById(R.id.tv_can_i_use_when_traveling);
		tvCanBeAccessOnMobileDevices = (TextView)root.findViewById(R.id.tv_can_be_access_on_mobile_devices);
		tvCanHandleMyMedicalEmergency = (TextView)root.findViewById(R.id.tv_can_handle_my_medical_emergency);
		tvHowDifferentFromOther = (TextView)root.findViewById(R.id.tv_how_different_from_other);
		tvMayBeRestrictedByLaw = (TextView)root.findViewById(R.id.tv_may_be_restricted_by_law);
		tvIs9to9WebclinicSafe = (TextView)root.findViewById(R.id.tv_is_9to9Webclinic_safe);
		tvWhatCertificationsAreThere = (TextView)root.findViewById(R.id.tv_what_certifications_are_there);
		tvWillIHaveARecord = (TextView)root.findViewById(R.id.tv_will_i_have_a_record);
		tvDoProvidersHaveAccess = (TextView)root.findViewById(R.id.tv_do_providers_have_access);
		tvIsMyElectricHealthRecord = (TextView)root.findViewById(R.id.tv_is_my_electric_health_record);
		tvCanIGetCopy = (TextView)root.findViewById(R.id.tv_can_i_get_copy);
		tvHowDoICancelService = (TextView)root.findViewById(R.id.tv_how_do_i_cancel_service);
		tvWhatIfINeedTests = (TextView)root.findViewById(R.id.tv_what_if_i_need_tests);
		tvWillInsuranceCoverAnVisit = (TextView)root.findViewById(R.id.tv_will_insurance_cover_an_visit);
		tvWhatIfMyPreferredPharmacy = (TextView)root.findViewById(R.id.tv_what_if_my_preferred_pharmacy);
		tvExamplesOfWhatCanBeTreated = (TextView)root.findViewById(R.id.tv_examples_of_what_can_be_treated);
		tvCostToUse9to9Webclinic = (TextView)root.findViewById(R.id.tv_cost_to_use_9to9_web_clinic);
		tvWhy9to9Webclinic = (TextView)root.findViewById(R.id.tv_why_9to9_web_clinic);
		tvYour9to9WebClinicAccount = (TextView)root.findViewById(R.id.tv_your_9to9_web_clinic_record);
		tvWhatIsPrescriprionPolicy = (TextView)root.findViewById(R.id.tv_what_is_prescription_policy);
		tvCanPhysicianPrescribeMedicine = (TextView)root.findViewById(R.id.tv_can_a_physician_prescribe_medicine);
	}

	/**
	 * Runs after onCreateView, so the card fields have already been filled by the time listeners
	 * are attached. Calling setOnClickListener again on a later pass replaces the previous
	 * listener instead of adding a second one, so a repeated pass does not make one tap toggle
	 * twice.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this flag the fragment manager would not call onCreateOptionsMenu or
		// onOptionsItemSelected for this fragment, and the up arrow would not close the screen
		// from here.
		setHasOptionsMenu(true);
		// Only the cards get a listener; the answer views are not registered anywhere in this
		// method.
		cvTelemedicine.setOnClickListener(this);
		cvAppropriateMedicalCondition.setOnClickListener(this);
		cvHowLongIsEachConsultation.setOnClickListener(this);
		cvProvidersAppraised.setOnClickListener(this);
		cvWhatAboutPrescriptions.setOnClickListener(this);
		cvConsultWithARealDoctor.setOnClickListener(this);
		cvHowDoIPay.setOnClickListener(this);
		cvWhenToUseWebClinic.setOnClickListener(this);
		cvWhenWouldIUse9to9Webclinic.setOnClickListener(this);
		cvIsPreExistingConditionCovered.setOnClickListener(this);
		cvWhenCanIStartUsing9to9Webclinic.setOnClickListener(this);
		cvCanIPayForMyVisit.setOnClickListener(this);
		cvDoAllFamilyMembersLive.setOnClickListener(this);
		cvCanIAddFamilyMembers.setOnClickListener(this);
		cvMinimumAgeRequirement.setOnClickListener(this);
		cvAverageResponseTime.setOnClickListener(this);
		cvOperatingHoursFor9to9webclinic.setOnClickListener(this);
		cvCanIUseWhenTraveling.setOnClickListener(this);
		cvCanBeAccessOnMobileDevices.setOnClickListener(this);
		cvCanHandleMyMedicalEmergency.setOnClickListener(this);
		cvHowDifferentFromOther.setOnClickListener(this);
		cvMayBeRestrictedByLaw.setOnClickListener(this);
		cvIs9to9WebclinicSafe.setOnClickListener(this);
		cvWhatCertificationsAreThere.setOnClickListener(this);
		cvWillIHaveARecord.setOnClickListener(this);
		cvDoProvidersHaveAccess.setOnClickListener(this);
		cvIsMyElectricHealthRecord.setOnClickListener(this);
		cvCanIGetCopy.setOnClickListener(this);
		cvHowDoICancelService.setOnClickListener(this);
		cvWhatIfINeedTests.setOnClickListener(this);
		cvWillInsuranceCoverAnVisit.setOnClickListener(this);
		cvWhatIfMyPreferredPharmacy.setOnClickListener(this);
		cvExamplesOfWhatCanBeTreated.setOnClickListener(this);
		cvCostToUse9to9Webclinic.setOnClickListener(this);
		cvWhy9to9Webclinic.setOnClickListener(this);
		cvReviewMedicalHistory.setOnClickListener(this);
		cvRecommendsForSpecialist.setOnClickListener(this);
		cvChargedForMissSchedule.setOnClickListener(this);
		cvSameAsNurseHotline.setOnClickListener(this);
		cvYour9to9WebclinicAccount.setOnClickListener(this);
		cvWhatIsPrescriprionPolicy.setOnClickListener(this);
		cvCanPhysicianPrescribeMedicine.setOnClickListener(this);
	}

	/**
	 * Adds the FAQ menu's items to the host's menu before letting the base class add its own.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_patient_faq, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Consumes only the home/up item, returning true so no other handler acts on it. Every other
	 * item goes to the base implementation.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Pops the top back-stack entry, leaving the screen only if it was shown through a
				// back-stack transaction. The pop is queued rather than run at once, and it does
				// nothing when the back stack is empty.
				getActivity().getSupportFragmentManager().popBackStack();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	/**
	 * Each case toggles exactly one answer. isShown() is true only when the view and all of its
	 * ancestors are visible and attached, so it measures on-screen visibility rather than the
	 * view's own flag. For example, if tvTelemedicine is visible inside a visible card, a tap sets
	 * it to GONE; a second tap finds isShown() false and sets it to VISIBLE.
	 */
	@Override
	public void onClick(View v) {
		// The order of the cases does not matter because each id matches at most one label. Ids
		// without a matching case fall through to the default branch and are ignored.
		switch (v.getId()){
			// GONE rather than INVISIBLE removes the answer from layout entirely, so the card
			// shrinks back to the height of its question instead of keeping blank space.
			case R.id.cv_telemedicine:if(tvTelemedicine.isShown()){
				                            tvTelemedicine.setVisibility(View.GONE);
			                            }else{
				                            tvTelemedicine.setVisibility(View.VISIBLE);
			                            }
			                          break;
			case R.id.cv_why_9to9_web_clinic:if(tvWhy9to9Webclinic.isShown()){
				                            tvWhy9to9Webclinic.setVisibility(View.GONE);
			                              }else{
				                            tvWhy9to9Webclinic.setVisibility(View.VISIBLE);
			                              }
			                               break;
			// The case label is the card's layout id, cv_appropriate_for_medical_condition, while
			// the field carries a shorter name. When adding a question, match the id passed to
			// findViewById for that card, not the field name.
			case R.id.cv_appropriate_for_medical_condition:if(tvAppropriateMedicalCondition.isShown()){
																												 tvAppropriateMedicalCondition.setVisibility(View.GONE);
			                                                                     }else{
																												 tvAppropriateMedicalCondition.setVisibility(View.VISIBLE);
			                                                                    }
			                                               break;

			// The toggle depends only on the answer's current state, so taps can come in any order
			// and other answers are unaffected; several answers can be open at once.
			case R.id.cv_how_different_from_other: if(tvHowDifferentFromOther.isShown()){
				                                        tvHowDifferentFromOther.setVisibility(View.GONE);
			                                           }else{
				                                        tvHowDifferentFromOther.setVisibility(View.VISIBLE);
			                                           }
			                                             break;
			// If this card were hidden by an ancestor, isShown() on its answer would be false, and
			// the tap would set the answer to VISIBLE even when its own flag already was.
			case R.id.cv_can_handle_my_medical_emergency:
				if(tvCanHandleMyMedicalEmergency.isShown()){
					tvCanHandleMyMedicalEmergency.setVisibility(View.GONE);
				}else{
					tvCanHandleMyMedicalEmergency.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.cv_can_be_access_on_mobile_devices: if(tvCanBeAccessOnMobileDevices.isShown()){
				                                                tvCanBeAccessOnMobileDevices.setVisibility(View.GONE);
			                                                   }else{
				                                                tvCanBeAccessOnMobileDevices.setVisibility(View.VISIBLE);
			                                                   }
			                                                    break;
			case R.id.cv_can_i_use_when_traveling:if(tvCanIUseWhenTraveling.isShown()){
				                                     tvCanIUseWhenTraveling.setVisibility(View.GONE);
			                                       }else{
				                                      tvCanIUseWhenTraveling.setVisibility(View.VISIBLE);
			                                        }
			                                       break;
			case R.id.cv_operating_hours_for_9to9webclinic:if(tvOperatingHoursFor9to9webclinic.isShown()){
				                                  tvOperatingHoursFor9to9webclinic.setVisibility(View.GONE);
			                                         }else{
				                                  tvOperatingHoursFor9to9webclinic.setVisibility(View.VISIBLE);
			                                          }
			                                          break;
			case R.id.cv_average_response_time: if(tvAverageResponseTime.isShown()){
				                                 tvAverageResponseTime.setVisibility(View.GONE);
			                                  }else{
				                                 tvAverageResponseTime.setVisibility(View.VISIBLE);
			                                  }
			                                       break;
			case R.id.cv_minimum_age_requirement:if(tvMinimumAgeRequirement.isShown()){
				                                    tvMinimumAgeRequirement.setVisibility(View.GONE);
			                                     }else{
				                                     tvMinimumAgeRequirement.setVisibility(View.VISIBLE);
			                                          }
			                         break;
			case R.id.cv_cost_to_use_9to9_web_clinic: if(tvCostToUse9to9Webclinic.isShown()){
				                                         tvCostToUse9to9Webclinic.setVisibility(View.GONE);
			                                          }else{
				                                         tvCostToUse9to9Webclinic.setVisibility(View.VISIBLE);
			                                          }
			                                          break;

			case R.id.cv_can_i_add_family_members: if(tvCanIAddFamilyMembers.isShown()){
				                                       tvCanIAddFamilyMembers.setVisibility(View.GONE);
			                                      }else{
				                                       tvCanIAddFamilyMembers.setVisibility(View.VISIBLE);
			                                      }
				break;
			case R.id.cv_do_all_family_members_live: if(tvDoAllFamilyMembersLive.isShown()){
				                                        tvDoAllFamilyMembersLive.setVisibility(View.GONE);
			                                         }else{
				                                        tvDoAllFamilyMembersLive.setVisibility(View.VISIBLE);
			                                         }
			                                           break;
			case R.id.cv_how_do_i_pay: if(tvHowDoIPay.isShown()){
				                          tvHowDoIPay.setVisibility(View.GONE);
			                          }else{
				                          tvHowDoIPay.setVisibility(View.VISIBLE);
			                          }
			                            break;
			case R.id.cv_when_can_i_start_using_9to9_web_clinic:if(tvWhenCanIStartUsing9to9Webclinic.isShown()){
				                                                   tvWhenCanIStartUsing9to9Webclinic.setVisibility(View.GONE);
			                                                     }else{
				                                                     tvWhenCanIStartUsing9to9Webclinic.setVisibility(View.VISIBLE);
			                                                         }
			                          break;
			// A case must toggle the answer belonging to its own card; copying a neighbouring case
			// without changing the field would open the wrong answer while this card stays
			// collapsed.
			case R.id.cv_is_pre_existing_condition_covered: if(tvIsPreExistingConditionCovered.isShown()) {
																												  tvIsPreExistingConditionCovered.setVisibility(View.GONE);
				                                                      }else{
																												  tvIsPreExistingConditionCovered.setVisibility(View.VISIBLE);
				                                                      }
				                                            break;
			// This card and the next one hold similarly worded questions but have distinct ids and
			// answer fields, and each toggles only its own answer.
			case R.id.cv_when_would_i_use_9to9_web_clinic: if(tvWhenWouldIUse9to9Webclinic.isShown()){
				                                                tvWhenWouldIUse9to9Webclinic.setVisibility(View.GONE);
			                                               }else{
				                                                tvWhenWouldIUse9to9Webclinic.setVisibility(View.VISIBLE);
			                                               }
			                                          break;
			case R.id.cv_when_to_use_9to9_web_clinic: if(tvWhenToUseWebClinic.isShown()){
				                                         tvWhenToUseWebClinic.setVisibility(View.GONE);
			                                           }else{
				                                         tvWhenToUseWebClinic.setVisibility(View.VISIBLE);
			                                           }
			                                          break;
			case R.id.cv_examples_of_what_can_be_treated: if(tvExamplesOfWhatCanBeTreated.isShown()){
				                                             tvExamplesOfWhatCanBeTreated.setVisibility(View.GONE);
			                                              }else{
				                                             tvExamplesOfWhatCanBeTreated.setVisibility(View.VISIBLE);
			                                              }
			                                               break;
			// Like the cases above, this only changes visibility; the answer's text is whatever
			// the view already holds and is not set here.
			case R.id.cv_how_long_is_each_consultation:if(tvHowLongIsEachConsultation.isShown()){
				                                          tvHowLongIsEachConsultation.setVisibility(View.GONE);
			                                            }else{
				                                          tvHowLongIsEachConsultation.setVisibility(View.VISIBLE);
			                                            }
			                                           break;
			case R.id.cv_consult_with_a_real_doctor:if(tvConsultWithARealDoctor.isShown()){
				                                       tvConsultWithARealDoctor.setVisibility(View.GONE);
			                                         }else{
				                                       tvConsultWithARealDoctor.setVisibility(View.VISIBLE);
			                                         }
			                      break;
			case R.id.cv_providers_appraised: if(tvProvidersAppraised.isShown()){
				                                 tvProvidersAppraised.setVisibility(View.GONE);
			                                  }else{
				                                 tvProvidersAppraised.setVisibility(View.VISIBLE);
			                                }
			                          break;

			// The field names tvReviewMedicalHistory and tvRecommmendsForSpecialist are used as
			// declared; the spelling must match the declaration exactly for the code to compile.
			case R.id.cv_review_medical_history: if(tvReviewMedicalHistory.isShown()){
				                                    tvReviewMedicalHistory.setVisibility(View.GONE);
			                                     }else{
				                                    tvReviewMedicalHistory.setVisibility(View.VISIBLE);
			                                     }
			                      break;
			case R.id.cv_recommends_for_specialist:if(tvRecommmendsForSpecialist.isShown()){
				                                   tvRecommmendsForSpecialist.setVisibility(View.GONE);
			                                   }else{
				                                   tvRecommmendsForSpecialist.setVisibility(View.VISIBLE);
			                                   }
			                      break;
			case R.id.cv_charged_for_miss_schedule:if(tvChargedForMissSchedule.isShown()){
				                                   tvChargedForMissSchedule.setVisibility(View.GONE);
			                                      }else{
				                                   tvChargedForMissSchedule.setVisibility(View.VISIBLE);
			                                      }
			                      break;
			case R.id.cv_same_as_nurses_hotline:if(tvSameAsNurseHotline.isShown()){
				                                 tvSameAsNurseHotline.setVisibility(View.GONE);
			                                   }else{
				                                 tvSameAsNurseHotline.setVisibility(View.VISIBLE);
			                                   }
			                      break;
			// The cases for prescriptions, a physician prescribing, pharmacy and prescription
			// policy sit next to each other, but only the prescription-policy case does more than
			// toggle visibility.
			case R.id.cv_what_about_prescriptions:
				if(tvWhatAboutPrescriptions.isShown()){
					tvWhatAboutPrescriptions.setVisibility(View.GONE);
				}else{
					tvWhatAboutPrescriptions.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.cv_can_a_physician_prescribe_medicine:
				if(tvCanPhysicianPrescribeMedicine.isShown()){
					tvCanPhysicianPrescribeMedicine.setVisibility(View.GONE);
				}else{
					tvCanPhysicianPrescribeMedicine.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.cv_what_if_my_preferred_pharmacy:
				if(tvWhatIfMyPreferredPharmacy.isShown()){
					tvWhatIfMyPreferredPharmacy.setVisibility(View.GONE);
				}else{
					tvWhatIfMyPreferredPharmacy.setVisibility(View.VISIBLE);
				}
				break;

			// This is the only answer whose text is replaced when it opens. Closing it only hides
			// the view and leaves the last text in place.
			case R.id.cv_what_is_prescription_policy:
				if(tvWhatIsPrescriprionPolicy.isShown()){
					tvWhatIsPrescriprionPolicy.setVisibility(View.GONE);
				}else{
					tvWhatIsPrescriprionPolicy.setVisibility(View.VISIBLE);
					// Reads the answer from a string resource each time it is expanded, not once
					// at setup.
					String formatedString = getResources().getString(R.string.ans_what_is_prescription_policy);
					// Html.fromHtml turns tags in the resource string into styled spans, so the
					// answer shows formatting rather than raw markup. Because this runs on every
					// expand, edits to the resource take effect the next time the card is opened.
					tvWhatIsPrescriprionPolicy.setText(Html.fromHtml(formatedString));
				}
				break;

			case R.id.cv_what_if_i_need_tests:if(tvWhatIfINeedTests.isShown()){
				                              tvWhatIfINeedTests.setVisibility(View.GONE);
			                               }else{
				                              tvWhatIfINeedTests.setVisibility(View.VISIBLE);
			                               }
			                                break;
			case R.id.cv_will_insurance_cover_an_visit: if(tvWillInsuranceCoverAnVisit.isShown()){
				                                           tvWillInsuranceCoverAnVisit.setVisibility(View.GONE);
			                                            }else{
				                                           tvWillInsuranceCoverAnVisit.setVisibility(View.VISIBLE);
			                                            }
			                                             break;
			case R.id.cv_can_i_pay_for_my_visit: if(tvCanIPayForMyVisit.isShown()){
																						tvCanIPayForMyVisit.setVisibility(View.GONE);
																					}else{
																						tvCanIPayForMyVisit.setVisibility(View.VISIBLE);
																					}
			                          break;
			// Toggles the safety answer from its card. The case after this one toggles the same
			// view.
			case R.id.cv_is_9to9Webclinic_safe: if(tvIs9to9WebclinicSafe.isShown()){
				                                  tvIs9to9WebclinicSafe.setVisibility(View.GONE);
			                                  }else{
				                                  tvIs9to9WebclinicSafe.setVisibility(View.VISIBLE);
			                                  }
			                                    break;

			// Keyed on the answer view's own id rather than a card id, and it runs the same toggle
			// on tvIs9to9WebclinicSafe as the card case above. It fires only for a view that has
			// this fragment as its listener.
			case R.id.tv_is_9to9Webclinic_safe:if(tvIs9to9WebclinicSafe.isShown()){
				                                  tvIs9to9WebclinicSafe.setVisibility(View.GONE);
			                               }else{
				                                  tvIs9to9WebclinicSafe.setVisibility(View.VISIBLE);
			                               }
			                            break;


			case R.id.cv_what_certifications_are_there: if(tvWhatCertificationsAreThere.isShown()){
				                                           tvWhatCertificationsAreThere.setVisibility(View.GONE);
			                                            }else{
				                                           tvWhatCertificationsAreThere.setVisibility(View.VISIBLE);
			                                            }
			                                     break;
			case R.id.cv_will_i_have_a_record:
				if(tvWillIHaveARecord.isShown()){
					tvWillIHaveARecord.setVisibility(View.GONE);
				}else{
					tvWillIHaveARecord.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.cv_do_providers_have_access:if(tvDoProvidersHaveAccess.isShown()){
				                                    tvDoProvidersHaveAccess.setVisibility(View.GONE);
			                                      }else{
				                                    tvDoProvidersHaveAccess.setVisibility(View.VISIBLE);
			                                      }
			                     break;
			// Uses the same isShown-based flip as the other cases; the answer field here is
			// tvIsMyElectricHealthRecord, matching the lookup in initInstances.
			case R.id.cv_is_my_electric_health_record:if(tvIsMyElectricHealthRecord.isShown()){
																									tvIsMyElectricHealthRecord.setVisibility(View.GONE);
																								}else{
																									tvIsMyElectricHealthRecord.setVisibility(View.VISIBLE);
																								}
			                              break;
			case R.id.cv_can_i_get_copy:if(tvCanIGetCopy.isShown()){
				                           tvCanIGetCopy.setVisibility(View.GONE);
			                            }else{
				                           tvCanIGetCopy.setVisibility(View.VISIBLE);
			                            }
			                            break;
			// The card and answer ids end in "record" while the fields say Account (with differing
			// capitalisation between the two). The pairing is correct because it follows the ids
			// used in initInstances.
			case R.id.cv_your_9to9_web_clinic_record: if(tvYour9to9WebClinicAccount.isShown()){
					                                      tvYour9to9WebClinicAccount.setVisibility(View.GONE);
			                                           }else{
					                                      tvYour9to9WebClinicAccount.setVisibility(View.VISIBLE);
			                                           }
			                                            break;
			case R.id.cv_how_do_i_cancel_service: if(tvHowDoICancelService.isShown()){
				                                     tvHowDoICancelService.setVisibility(View.GONE);
			                                      }else{
				                                     tvHowDoICancelService.setVisibility(View.VISIBLE);
			                                      }
			                                       break;
			// The last card case. Any card added later needs its own case here, or taps on it fall
			// through to the default branch and do nothing.
			case R.id.cv_may_be_restricted_by_law: if(tvMayBeRestrictedByLaw.isShown()){
				                                      tvMayBeRestrictedByLaw.setVisibility(View.GONE);
			                                       }else{
				                                      tvMayBeRestrictedByLaw.setVisibility(View.VISIBLE);
			                                       }
			                                        break;
			// Ignores clicks from any view whose id has no case, so a card registered without a
			// matching case is silently inert.
			default:  break;
		}
	}
}
