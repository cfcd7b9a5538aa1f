/*
 * Assembles a REST URL from a service path, optional sub-path segments, a command and query
 * parameters. The constructor splits an existing path into these parts through BreakApartPath, the
 * Add methods then extend them in any order, and getPath, also used by toString, rebuilds the
 * string as service path, sub-paths, command, then query. Nothing is URL-encoded. Query parameters
 * live in a HashMap, so their order in the output is not fixed and a repeated key keeps only its
 * last value.
 */
package com.solrerix.rest;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RestPathBuilder
{
    public String ServicePath;
    private String _command;
    private ArrayList<String> _subPath;
    private HashMap<String, String> _queryParams;

    public RestPathBuilder(String servicePath)
    {
        BreakApartPath(servicePath);
    }

    /**
     * A second command is joined after a slash, so "Items" followed by "Active" gives
     * "Items/Active".
     */
    public void AddCommand(String command)
    {
        if( _command == null || TextUtils.isEmpty(_command))
        {
            _command = command;
        }
        else
        {
            _command = EnsureEndsWithSlash( _command ) + command;
        }
    }

    public void AddSubPath( String path )
    {
        if( _subPath == null ) _subPath = new ArrayList<String>();
        _subPath.add(path);
    }

    public void AddPaging(IDataPager pager)
    {
        AddPaging(pager.getPageSize(), pager.getPageNumber());
    }

    /**
     * skip is only added past page 1: pageSize 10 on page 3 gives take=10 and skip=20.
     */
    public void AddPaging(int pageSize, int pageNumber)
    {
        AddQueryParam("take", String.valueOf(pageSize));
        if( pageNumber > 1 )
        {
            AddQueryParam("skip", String.valueOf( ( pageNumber - 1 ) * pageSize ) );
        }
    }

    public void AddQueryParam( String key, String value )
    {
        if( _queryParams == null ) _queryParams = new HashMap<String, String>();
        _queryParams.put( key, value );
    }

    public String getPath()
    {
        StringBuilder builder = new StringBuilder();

        if( ServicePath == null )
        {
            throw new RuntimeException("Service DataUrl missing.");
        }

        // Every part except the command is forced to end in "/", so "h/S.svc/" plus sub-path "5"
        // and command "Items" gives "h/S.svc/5/Items".
        builder.append( EnsureEndsWithSlash(this.ServicePath) );

        if( _subPath != null )
        {
            for ( String path : _subPath)
            {
                // Null or empty sub-paths are skipped, so they never produce a double slash.
                if (path != null && !TextUtils.isEmpty(path))
                {
                    builder.append(EnsureEndsWithSlash(path));
                }
            }
        }

        // Add the method command
        if( _command != null && !TextUtils.isEmpty(_command) )
        {
            builder.append( _command );
        }

        if( _queryParams != null )
        {
            boolean first = true;

            // _queryParams only exists after a put, so "?" is always followed by at least one
            // pair.
            builder.append("?");
            for( String key : _queryParams.keySet() )
            {
                if( !first )
                {
                    builder.append( "&" );
                }
                builder.append( key ).append( "=" ).append( _queryParams.get( key ) );
                first = false;
            }
        }

        return builder.toString();
    }

    /**
     * Query pairs are split on "&" and "=" with no decoding. A pair without "=" throws
     * ArrayIndexOutOfBoundsException, an empty value is kept as "", and text after a second "=" is
     * dropped. Unless the path ends in ".svc" (case-insensitive), the last segment becomes the
     * command. For example, "h/S.svc/Items?x=1" gives ServicePath "h/S.svc/", command "Items" and
     * x=1.
     */
    public void BreakApartPath( String path )
    {
        String pathWithoutQueryString = path;
        if ( path.contains("?") )    // NOTE:  Check if query args defined via path
        {
            int index = path.indexOf("?");
            pathWithoutQueryString = path.substring(0, index);
            String qs = path.substring(index + 1);
            String[] paramList = qs.split("&");
            for (int i = 0; i < paramList.length; i++)
            {
                String[] kvp = paramList[i].split("=", -1);
                this.AddQueryParam(kvp[0], kvp[1]);
            }
        }

        this.ServicePath = pathWithoutQueryString;

        if ( !pathWithoutQueryString.toLowerCase().endsWith(".svc") )
        {
            // With no slash, lastIndexOf gives -1, so ServicePath becomes "" and the whole string
            // becomes the command. A trailing slash leaves an empty command text, and _command
            // keeps its previous value.
            int index = pathWithoutQueryString.lastIndexOf("/");
            this.ServicePath = pathWithoutQueryString.substring(0, index + 1);
            String commandText = pathWithoutQueryString.substring(index + 1);
            if( !TextUtils.isEmpty(commandText) ) _command = commandText;
        }
    }

    /**
     * Appends a slash only when one is missing and does not collapse existing ones.
     */
    public String EnsureEndsWithSlash(String value)
    {
        return ( !value.endsWith("/") ) ? value + "/" : value;
    }

    @Override
    public String toString()
    {
        return this.getPath();
    }
}
