package com.cyvovel.common.j2ee;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Filter interface.<p>
 *
 * <strong>Pattern</strong><br>
 * <code>
 * public class FredFilter extends AbstractMethodFilterAdapter<br>
 * {<br>
 *   public FredFilter() {}<br>
 *   <br>
 *   public void ofork()<br>
 *   {<br>
 *   &nbsp;System.out.println( "Initialized ofork-filter..." );<br>
 *   }<br>
 *   <br>
 *   public void rofl()<br>
 *   {<br>
 *   &nbsp;System.out.println( "We're trying to call the rofl-method..." );<br>
 *   }<br>
 *  <br>
 *  &nbsp;public void roffel() throws Exception<br>
 *  &nbsp;{<br>
 *  &nbsp;&nbsp;System.out.println( "And we were once more trying to call roffel!" );<br>
 *  &nbsp;&nbsp;throw new Exception( "roffel threw exception!" );<br>
 *  &nbsp;}<br>
 *  } // FredFilter<br>
 */
public interface Filter {
    /**
     * Filter this method call.<br>
     *
     * @param method Target method.
     * @param args Target arguments.
     * @param chain Filter chain that this filter belongs to.
     * @param next Iterator indicating next filter in chain, if any.
     * @return Any value that target method call returns.
     */
    public java.lang.Object filter(Method method, Object[] args,
                                   FilterChain chain, Iterator next)
        throws Exception;
}
