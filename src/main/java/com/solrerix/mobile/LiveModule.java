/*
 * Guice module that maps the app's service interfaces to their concrete implementations for
 * RoboGuice injection. Three session-related interfaces all resolve to SessionVariables.
 */
package com.solrerix.mobile;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.solrerix.IDeviceNameProvider;
import com.solrerix.data.IRepository;
import com.solrerix.mobile.gis.Bookmark;
import com.solrerix.mobile.gis.BookmarkSQLRepository;
import com.solrerix.mobile.uimeta.UIMetaProvider;
import com.solrerix.rest.IActiveCategoryCodeTracker;
import com.solrerix.rest.ICurrentActivationCodeProvider;
import com.solrerix.rest.ICurrentRESTClientProvider;
import com.solrerix.rest.IUIMetaProvider;
import com.solrerix.rest.IUserNameProvider;

public class LiveModule extends AbstractModule {

	@Override
	protected void configure() {
		
		// Linked bindings add no scope here. A single instance comes from the implementation's own
		// annotation, such as @Singleton on LastLoggedInUser.
		bind(ILastLoggedInUser.class).to(LastLoggedInUser.class);
		bind(IPreferenceRepository.class).to(SharedPreferencesRepository.class);
		bind(IDeviceNameProvider.class).to(PhoneNumberDeviceNameProvider.class);
		// These three interfaces share one object only if SessionVariables is itself
		// singleton-scoped.
		bind(ICurrentRESTClientProvider.class).to(SessionVariables.class);
		bind(IUserNameProvider.class).to(SessionVariables.class);	
		bind(IActiveCategoryCodeTracker.class).to(SessionVariables.class);	
		bind(IUIMetaProvider.class).to(UIMetaProvider.class);
		bind(ICurrentActivationCodeProvider.class).to(CurrentActivationCodeTracker.class);
		bind(IModuleIDTranslator.class).to(ModuleIDTranslator.class);
		
		// The anonymous TypeLiteral subclass keeps the generic argument. Without it,
		// IRepository<Bookmark> and IRepository<CustomField> would be the same erased key and
		// could not be bound separately.
		bind(new TypeLiteral<IRepository<Bookmark>>() {}).to(BookmarkSQLRepository.class);
		bind(new TypeLiteral<IRepository<CustomField>>() {}).to(CustomFieldSQLRepository.class);
	}

}
