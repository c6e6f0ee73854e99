/*
 * Rewrites the bytecode of a CDI extension class with Javassist. process imports the packages that
 * the injected source snippets name, then lets unbind calls in lateInitialize tolerate a missing
 * JNDI name. It then wraps addPredefinedContextBeans in a run-once guard, and makes
 * afterBeanDiscovery reuse one BeanGenerator and skip parameter beans it has already seen. Fields
 * added to the class hold this state for each extension instance.
 */
package org.zeroturnaround.jrebel.jersey.cbp;

import com.sun.jersey.server.impl.cdi.CDIExtensionUtil;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.MethodCall;
import org.zeroturnaround.bundled.javassist.expr.NewExpr;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class CDIExtensionCBP extends JavassistClassBytecodeProcessor {

	private static final Logger log = LoggerFactory.getLogger("Jersey");

	@Override
	public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
		// These imports let the snippet source below use short names such as LoggerFactory,
		// BeanGenerator, Set and HashSet; the snippets would not compile without them.
		cp.importPackage("com.sun.jersey.server.impl.cdi");
		cp.importPackage("org.zeroturnaround.javarebel");
		cp.importPackage("org.zeroturnaround.javarebel.integration.util");
		cp.importPackage("java.util");
		String methodName = "lateInitialize";
		try {
			// A missing lateInitialize only logs a warning, and the other two patches still run.
			CtMethod m = ctClass.getDeclaredMethod(methodName);
			m.instrument(new ExprEditor() {
				public void edit(MethodCall m) throws CannotCompileException {
					// Each unbind call is wrapped so that a javax.naming.NameNotFoundException is
					// logged at info level and swallowed rather than propagated.
					if (m.getMethodName().equals("unbind")) {
                        m.replace("{ " +
								"  try { " +
								"    $_ = $proceed($$); " +
								"  } catch (javax.naming.NameNotFoundException e) { " +
								"    LoggerFactory.getLogger(\"Jersey\").info(\"Looks like CDI extension is not bound: {}\", e.getMessage()); " +
								"  }" +
								"}");
					}
				}
			});
		} catch (NotFoundException e) {
			log.warn("Method '{}' not found: {}", methodName, e.getMessage());
		}

		// Unlike lateInitialize, a missing addPredefinedContextBeans or afterBeanDiscovery method
		// lets NotFoundException escape from process.
		patchAddPredefinedContextBeans(ctClass);
		patchAfterBeanDiscovery(ctClass);
	}

	private void patchAfterBeanDiscovery(CtClass ctClass) throws CannotCompileException, NotFoundException {
		// _generator caches the first BeanGenerator built, and _parameterBeanSet collects
		// type-and-qualifier pairs across calls of afterBeanDiscovery on the same instance.
		ctClass.addField(CtField.make("private final BeanGenerator _generator = null;", ctClass));
		ctClass.addField(CtField.make("private final Set _parameterBeanSet = new HashSet();", ctClass));
		CtMethod afterBeanDiscovery = ctClass.getDeclaredMethod("afterBeanDiscovery");
		// This local is written at each ParameterBean construction and read by the later addBean
		// and add calls in the same invocation.
		afterBeanDiscovery.addLocalVariable("isDuplicate", CtClass.booleanType);
		afterBeanDiscovery.instrument(new ExprEditor() {
			// counter counts add calls in the order the editor visits them in the method body, so
			// it is fixed at instrumentation time, not per invocation.
			int counter = 0;
			public void edit(NewExpr e) throws CannotCompileException {
				// After the first pass, every new BeanGenerator expression yields the cached
				// instance instead of a fresh one.
				if ("com.sun.jersey.server.impl.cdi.BeanGenerator".equals(e.getClassName())) {
					e.replace("{  " +
							"  if (_generator == null) { " +
							"    _generator = $proceed($$); " +
							"  } " +
							"  $_ = _generator; }");
				} else if ("com.sun.jersey.server.impl.cdi.CDIExtension$ParameterBean".equals(e.getClassName())) {
					// $3 and $4 are the third and fourth constructor arguments, passed as the type
					// and qualifier set; the ParameterBean is still constructed.
					e.replace("{ isDuplicate = " + CDIExtensionUtil.class.getName() + ".isDuplicate(_parameterBeanSet, $3, $4);" +
							" $_ = $proceed($$);" +
							"}");
				}
			}

			public void edit(MethodCall m) throws CannotCompileException {
				// Every addBean call is skipped when the most recent ParameterBean was a
				// duplicate.
				if (m.getMethodName().equals("addBean")) {
					m.replace("{ " +
							" if (!isDuplicate) { " +
							"   $_ = $proceed($$); " +
							" } }");
				} else if (m.getMethodName().equals("add")) {
					// only the second add() call is guarded against duplicates
					if (counter == 1) {
						m.replace("{ " +
								" if (isDuplicate) { " +
								"   $_ = false; " +
								" } else { " +
								"   $_ = $proceed($$); " +
								"}}");
					}
					// counter increases for every add call, including the guarded one, so add
					// calls at counter 0, 2 and above stay unchanged.
					counter++;
				}
			}
		});
	}

	private void patchAddPredefinedContextBeans(CtClass ctClass) throws CannotCompileException, NotFoundException {
		ctClass.addField(CtField.make("private final boolean _isAddPredefinedContextBeansRan = false;", ctClass));

		CtMethod addPredefinedContextBeansMethod = ctClass.getDeclaredMethod("addPredefinedContextBeans");
		// The original body is copied under a new name before setBody replaces it; copying
		// afterwards would copy the guard instead.
		ctClass.addMethod(CtNewMethod.copy(addPredefinedContextBeansMethod, "_addPredefinedContextBeans", ctClass, null));
		// The first call sets the flag and runs the original body with the same arguments; later
		// calls on the same instance do nothing.
		addPredefinedContextBeansMethod.setBody("{ " +
				" if (!_isAddPredefinedContextBeansRan) { " +
				"   _isAddPredefinedContextBeansRan = true;" +
				"   _addPredefinedContextBeans($$); " +
				"}}");
	}
}
