/*
 * Loads editable business objects of any type over REST: a blank new instance, a page of existing
 * ones, a count, or one object by ID. Each request path comes from GetRequestPathFor with the
 * parent and grandparent IDs. Results that implement IChild or IGrandchild get those IDs copied
 * back in, and every result gets an IsNew flag. The Async variants wrap the same calls in tasks
 * that are started before they are returned.
 */
package com.solrerix.rest;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.IFetchTaskResultHandler;

import java.util.ArrayList;

@Singleton
public class BusinessObjectFactory {
	public RESTCommunicationHelper _restCommunicationHelper;

	@Inject
	public BusinessObjectFactory(RESTCommunicationHelper restCommunicationHelper) {
		_restCommunicationHelper = restCommunicationHelper;
	}

	/**
	 * Appends $new to the type's request path and returns the server's blank instance marked
	 * IsNew.
	 */
	public <T extends EditableBusinessBase> T GetNew(Integer parentID, Integer grandparentID, Class<T> type) throws RESTCommunicationException {
		T businessObject = _restCommunicationHelper.GetSingle(_restCommunicationHelper.GetRequestPathFor(parentID, grandparentID, type) + "$new", type);

		// The IDs come from the caller, not the response, so they overwrite whatever the server
		// sent; both are Integer and may be null.
		if (businessObject instanceof IChild) {
			((IChild)businessObject).setParentID(parentID);
		}

		if (businessObject instanceof IGrandchild) {
			((IGrandchild)businessObject).setGrandparentID(grandparentID);
		} 

		businessObject.IsNew = true;

		return businessObject;
	}

	public <T extends EditableBusinessBase> FetchTask<T> GetNewAsync(final Integer parentID, final Integer grandparentID, final Class<T> type, IFetchTaskResultHandler<T> handler) {
		FetchTask<T> fetchTask = new FetchTask<T>(handler) {
			@Override
			protected T Get() throws Exception {
				return GetNew(parentID, grandparentID, type);
			}
		};

		fetchTask.execute();

		return fetchTask;
	}

	/**
	 * The pager goes straight to GetMultiple; each returned object is marked not new and gets the
	 * caller's parent and grandparent IDs.
	 */
	public <T extends EditableBusinessBase> ArrayList<T> Get(Integer parentID, Integer grandparentID, Class<T> type, IDataPager pager) throws RESTCommunicationException {
		ArrayList<T> businessObjects = _restCommunicationHelper.GetMultiple(_restCommunicationHelper.GetRequestPathFor(parentID, grandparentID, type), type, pager);

		for (T businessObject : businessObjects) {
			if (businessObject instanceof IChild) {
				((IChild)businessObject).setParentID(parentID);
			}
			if (businessObject instanceof IGrandchild) {
				((IGrandchild)businessObject).setGrandparentID(grandparentID);
			} 

			businessObject.IsNew = false;
		}

		return businessObjects;
	}

	/**
	 * Appends $count to the same request path and reads the response body as an int.
	 */
	public <T extends EditableBusinessBase> int GetCount(Integer parentID, Integer grandparentID, Class<T> type) throws RESTCommunicationException {
		return _restCommunicationHelper.GetBodyAsInt(_restCommunicationHelper.GetRequestPathFor(parentID, grandparentID, type) + "$count", type);
	}

	/**
	 * The task fetches the page through GetItems and the total through GetCount, with the same
	 * path arguments. The call is qualified with BusinessObjectFactory.this because the task's own
	 * GetCount() would otherwise hide the three-argument method.
	 */
	public <T extends EditableBusinessBase> PagedBusinessFetchTask<T> GetAsync(final Integer parentID, final Integer grandparentID, final Class<T> type, final IDataPager pager, IPagedCollectionResultHandler<T> handler) {
		PagedBusinessFetchTask<T> fetchTask = new PagedBusinessFetchTask<T>(handler) {
			@Override
			protected ArrayList<T> GetItems() throws Exception {
				return Get(parentID, grandparentID, type, pager);
			}

			@Override
			protected int GetCount() throws Exception {
				return BusinessObjectFactory.this.GetCount(parentID, grandparentID, type);
			}
		};

		fetchTask.execute();

		return fetchTask;
	}

	/**
	 * Appends the ID as text, so ID 15 gives the request path followed by 15.
	 */
	public <T extends EditableBusinessBase> T GetExisting(int ID, Integer parentID, Integer grandparentID, Class<T> type) throws RESTCommunicationException {
		T businessObject = _restCommunicationHelper.GetSingle(_restCommunicationHelper.GetRequestPathFor(parentID, grandparentID, type) + String.valueOf(ID), type);

		// Unlike GetNew, the flag is set before the parent IDs are copied; the order has no effect
		// here.
		businessObject.IsNew = false;

		if (businessObject instanceof IChild) {
			((IChild)businessObject).setParentID(parentID);
		}
		if (businessObject instanceof IGrandchild) {
			((IGrandchild)businessObject).setGrandparentID(grandparentID);
		} 

		return businessObject;
	}

	/**
	 * ID and the other arguments are final so the anonymous task can capture them; the task is
	 * already executing when returned.
	 */
	public <T extends EditableBusinessBase> FetchTask<T> GetExistingAsync(final int ID, final Integer parentID, final Integer grandparentID, final Class<T> type, IFetchTaskResultHandler<T> handler) {
		FetchTask<T> fetchTask = new FetchTask<T>(handler) {
			@Override
			protected T Get() throws Exception {
				return GetExisting(ID, parentID, grandparentID, type);
			}
		};

		fetchTask.execute();

		return fetchTask;
	}    
}
