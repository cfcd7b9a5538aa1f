package com.solrerix.data;

import com.solrerix.IPredicate;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.concurrency.ISimpleTaskResultHandler;
import com.solrerix.concurrency.SimpleTask;

import java.util.ArrayList;

/**
 * Describes a common API that is to be used
 * for repositories that support CRUD access to
 * data corresponding to T.
 * @param <T> Type of domain model managed by
 * implementers of this class.
 */
public interface IRepository<T> {

    /**
     * Delivers a collection of domain models managed
     * by this repository for the corresponding type (T).
     * The database is accessed and all records are deserialized 
     * into instances of T.
     * @return An unsorted collection of T corresponding to
     * all records/rows in the underlying data store.
     */
    ArrayList<T> GetAll();
    /**
     * Delivers a task retrieving a collection of models managed
     * by this repository (T).  The returned collection of T is then
     * deliver to the handler parameter once this task is complete.
     * @param handler Handles ArrayList of T's once this task completes.
     */
    FetchTask<ArrayList<T>> GetAllAsync(IFetchTaskResultHandler<ArrayList<T>> handler);

    /**
     * Delivers a collection of domain models managed
     * by this repository (T) identified as matching
     * the supplied IPredicate when evaluated.
     * @param predicate Description of T's to be returned with
     *                  respect to those stored in the underlying repository.
     * @return An unsorted collection of T that match the predicate.
     */
    ArrayList<T> GetAllFor(IPredicate<T> predicate);

    /**
     * Delivers a task retrieving a collection of models managed
     * by this repository (T) identified as matching
     * the supplied IPredicate when evaluated.  The resultant
     * collection of T is then delivered to the handler parameter
     * once this task completes.
     * @param predicate Description of T's to be returned with
     *                  respect to those stored in the underlying repository.
     * @param handler Handles ArrayList of T's once this task completes.
     */
    FetchTask<ArrayList<T>> GetAllForAsync(IPredicate<T> predicate, IFetchTaskResultHandler<ArrayList<T>> handler);
    /**
     * Delivers the first model managed by this repository (T)
     * identified as matching the supplied IPredicate when
     * evaluated.
     * @param predicate Description of T to be returned with
     *                  respect to those stored in the underlying repository.
     * @return Instance of T that match the predicate.
     */
    T GetFirstFor(IPredicate<T> predicate);

    /**
     * Delivers a task retrieving the first model (type T)
     * identified as matching the supplied IPredicate when
     * evaluated.  The resultant T is then delivered to the
     * handler parameter once this task completes.
     * @param predicate Description of T to be returned with
     *                  respect to those stored in the underlying repository.
     * @param handler Handles the retrieved T once this task completes.
     */
    FetchTask<T> GetFirstForAsync(IPredicate<T> predicate, IFetchTaskResultHandler<T> handler);
    /**
     * Adds the supplied model to the
     * managed data store and returns
     * an integer value specific to
     * this repository that explains the
     * result of the operation.
     * @param addThis Instance to be added
     * @return Integer value specific to this repository
     * that explains the result of the operation.
     */
    int Add(T addThis);

    /**
     * Prepares a SimpleTask to do the work of adding 
     * addThis to the managed data store.
     * @param addThis Instance to be added
     * @return Task that has been started.
     */
    SimpleTask AddAsync(T addThis, ISimpleTaskResultHandler additionResultHandler);
    
    /**
     * Updates the supplied model in the
     * managed data store.
     * @param updateThis Instance to be updated.
     */
    void Update(T updateThis);

    /**
     * Prepares a SimpleTask to do the work of
     * updating the data store.  The result is
     * delivered to the handler when the task completes.
     * @param updateThis The instance to be updated.
     * @return Task that has been started.
     */
    SimpleTask UpdateAsync(T updateThis, ISimpleTaskResultHandler updateResultHandler);

    /**
     * Deletes the supplied model in the
     * managed data store.
     * @param deleteThis Instance to be deleted.
     */
    void Delete(T deleteThis);

    /**
     * Prepares a SimpleTask to do the work of
     * deleting a record in the data store.  The result is
     * delivered to the handler when the task completes.
     * @param deleteThis The instance to be deleted.
     * @return Task that has been started.
     */
    SimpleTask DeleteAsync(T deleteThis, ISimpleTaskResultHandler deletionResultHandler);

}
