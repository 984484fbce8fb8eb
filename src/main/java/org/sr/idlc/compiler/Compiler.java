/*
 * Drives the IDL compiler from the command line. Arguments become directives and a source list;
 * then an IDL scanner and parser, plus a separate C++ compiler for ".h" headers, are set up and
 * every source is registered before the inherited run processes them. processSource sends ".idl"
 * files to the inherited pipeline and ".h" files to the C++ compiler. After each successful IDL
 * source, its generated ".cpp" path may be inserted into a makefile given with -makefile.
 * initialize must run before run(), and the C++ compiler must exist before sources are added.
 */
package org.sr.idlc.compiler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.sr.djcc.engine.source.FileSource;
import org.sr.djcc.engine.source.Source;
import org.sr.djcc.engine.util.Attribute;
import org.sr.idlc.compiler.parser.IDLParser;
import org.sr.idlc.compiler.scan.IDLScanner;
import org.sr.idlc.compiler.sym.ClassSym;
import org.sr.idlc.compiler.sym.MethodSym;
import org.sr.idlc.compiler.symtab.Symbol;
import org.sr.idlc.compiler.symtab.SymbolTree;
import org.sr.idlc.cppcompiler.CPPCompiler;

public class Compiler extends org.sr.djcc.engine.compiler.Compiler
{
	private CPPCompiler cppCompiler;
	
	private Vector<String> sources = new Vector<String>();
	
	public static final String compilerVersion = "0.60";
	
	public Compiler()
	{
	}
	
	public boolean initialize(String[] args) throws Exception
	{
		if(!parseArguments(args))
		{
			return false;
		}
		
		// Inserted at index 0 so it is registered before the user's sources.
		sources.add(0, "system/platform");
		
		setSourceExtension(".idl");
		
		IDLScanner scanner = new IDLScanner();
		scanner.initialize();
		IDLParser parser = new IDLParser(this);
		parser.initialize();
		
		super.initialize(scanner,parser);
		
		// This must come before the source loop, because addSource looks up headers through
		// cppCompiler.
		initializeCppCompiler();
		
		for(int i = 0; i < sources.size(); i++)
		{
			String name = sources.get(i);
			
			// Either of these two literal names makes addSources() register sources in place of a
			// single lookup; an empty result counts as file not found.
			if(name.compareTo("*.idl") == 0 || name.compareTo("anyadEclipse") == 0)
			{
				if(addSources().isEmpty())
				{
					throw new FileNotFoundException(name);
				}
			}
			else
			{
				// A name that none of addSource's lookups finds stops initialization with the name
				// as the message, which main then prints.
				if(addSource(name) == null)
				{
					throw new FileNotFoundException(name);
				}
			}
		}
		
		// The reset happens after the sources are registered and before run() processes them.
		if(hasDirective("rebuild"))
		{
			SymbolTree.getInstance().reset();
		}
		
		return true;
	}
	
	public void initializeCppCompiler() throws Exception
	{
		cppCompiler = new CPPCompiler();
		cppCompiler.setReverseCompiling(hasDirective("reverseCompiling"));
		// The header parsers check their own compiler for -verbose.
		if(isVerbosing())
		{
			cppCompiler.addDirective("verbose");
		}
		cppCompiler.setClassPath(classPath.clone());
		cppCompiler.setSourceExtension(".h");
		cppCompiler.initialize();
	}
	
	public boolean parseArguments(String[] args) throws Exception
	{
		try
		{
			// The loop has no bound: it ends when args[i] runs past the end and throws
			// ArrayIndexOutOfBoundsException, which the outer catch turns into the result. Options
			// that take a value catch that exception themselves, so a missing value is an error
			// rather than the end of the list; for example, "-od" alone throws " error: no output
			// directory given".
			for(int i = 0; true; i++)
			{
				if( args[i].compareTo("-outdir") == 0 || args[i].compareTo("-od" ) == 0 )
				{
					try
					{
						i++;
						addDirective("outdir",args[i]);
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						throw new Exception(" error: no output directory given");
					}
				}
				else if( args[i].compareTo("-sourcedir") == 0 || args[i].compareTo("-sd" ) == 0 )
				{
					try
					{
						i++;
						String sourcedir = args[i];
						addDirective("sourcedir",sourcedir);
						
						classPath.setSourceDirectory(sourcedir);
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						throw new Exception(" error: no source directory given");
					}
				}
				else if( args[i].compareTo("-classpath") == 0 || args[i].compareTo("-cp" ) == 0 )
				{	
					try
					{
						i++;
						addClassPath(args[i]);
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						throw new Exception(" error: no classpath given");
					}
				}
				else if( args[i].compareTo("-silence") == 0 )
				{
					addDirective("silence");
				}
				else if( args[i].compareTo("-rebuildcpp") == 0 || args[i].compareTo("-rbcpp") == 0)
				{
					addDirective("rebuildcpp");
				}
				else if( args[i].compareTo("-rebuild") == 0 || args[i].compareTo("-rb" ) == 0 )
				{
					addDirective("rebuild");
				}
				else if( args[i].compareTo("-reverse") == 0 || args[i].compareTo("-rv" ) == 0 )
				{
					addDirective("reverseCompiling");
				}
				else if( args[i].compareTo("-verbose") == 0 || args[i].compareTo("-vb" ) == 0 )
				{
					addDirective("verbose");
				}
				else if( args[i].compareTo("-logging") == 0 || args[i].compareTo("-lg" ) == 0 )
				{
					addDirective("logging");
				}
				else if( args[i].compareTo("-stm") == 0 )
				{
					addDirective("stm");
				}
				else if( args[i].compareTo("-nocompile") == 0 )
				{	
					addDirective("nocompile");
				}
				else if( args[i].compareTo("-delete") == 0 )
				{
					addDirective("delete");
				}
				else if( args[i].compareTo("-makefile") == 0 )
				{
					try
					{
						i++;
						addDirective("makefile",args[i]);
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						throw new Exception(" error: no makefile path given");
					}
				}
				else if( args[i].compareTo("-noprelocks") == 0 )
				{
					addDirective("noprelocks");
				}
				else if( args[i].compareTo("-nodefaultrpc") == 0 )
				{
					addDirective("nodefaultrpc");
				}
				else if( args[i].compareTo("-nomocks") == 0 )
				{
					addDirective("nomocks");
				}
				else if( args[i].contentEquals("-pods") )
				{
					addDirective("pods");
				}
				else
				{
					// Any other argument, including an unknown option such as "-x", is taken as a
					// source name.
					sources.add(args[i]);
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			// Without a source the parse prints usage and returns false: for example "-rb" alone
			// sets the directive and then gives false.
			if(sources.isEmpty())
			{
				printUsage();
				return false;
			}
			else
			{
				return true;
			}
		}
	}
	
	/**
	 * Also clears the source list, so a later parse starts from an empty list.
	 */
	public void reset()
	{
		super.reset();
		sources.removeAllElements();
	}
	
	public void printCompilerVersion()
	{
		out.println("IDL Compiler "+compilerVersion+" for 'engine3' written by Jordan Mills, 2008");
	}
	
	public void printUsage()
	{
		out.println("usage: idlc [-sd <dir>] [-od <dir>] [-cp <dir>] [-rb] <source>");
	}
	
	/**
	 * Extensions are compared exactly, so any other extension is not processed and simply gives
	 * false.
	 */
	public boolean processSource(Source source) throws Exception
	{	
		String extension = source.getNameExtension();
		
		if(extension.compareTo(".idl") == 0)
		{
			boolean result = super.processSource(source);
			
			if(result)
			{
				// Only a successful IDL source is registered; headers never are.
				registerSourceToMakefile(source);
			}
			
			return result;
		}
		else if(extension.compareTo(".h") == 0)
		{
			return cppCompiler.processSource(source);
		}
		else
		{
			return false;
		}	
	}
	
	private void registerImplementationToMakefile(String fullText, String targetImplementationCpp)
	{
	}
	
	/**
	 * Returns false without touching the file when no -makefile was given, when the target path
	 * contains "engine/", or when the class carries the noMakefile annotation. It returns true
	 * once the target is in the file.
	 */
	public boolean registerSourceToMakefile(Source source) throws Exception
	{
		Attribute makefile = getDirective("makefile");
		if(makefile == null)
		{
			return false;
		}
		
		String targetCpp = getTargetCppPath(source,false);
		String targetImplementationCpp = getTargetCppPath(source,true);
		
		if(targetCpp.contains("engine/"))
		{
			return false;
		}
		
		Symbol symb = SymbolTree.getInstance().findClass(source.getClassName());
		
		boolean registerImplementation = false;
		
		if(symb != null && symb instanceof ClassSym)
		{
			ClassSym classSym = (ClassSym)symb;
			
			if(classSym.hasAnnotation("noMakefile"))
			{
				return false;
			}
			
			// Scanning stops at the first native method, because only the fact that one exists
			// matters.
			List<Symbol> methods = classSym.getMethods();
			
			for(Iterator<Symbol> iterator = methods.iterator(); iterator.hasNext();)
			{
				Symbol method = iterator.next();
				
				if(method instanceof MethodSym)
				{
					MethodSym methodSymbol = (MethodSym)method;
					
					if(methodSymbol.isNative())
					{
						registerImplementation = true;
						break;
					}
				}
			}
		}
		
		String path = makefile.getValue();
		
		File file = new File(path);
		
		if(!file.exists())
		{
			throw new Exception("Could not register source file to Makefile.am! Wrong path!?");
		}
		
		BufferedReader reader = new BufferedReader(new FileReader(file));
		
		String fullText;
		try
		{
			StringBuilder builder = new StringBuilder();
			
			String line = "";
			
			boolean first = true;
			
			// Lines are joined with "\n" and no newline follows the last one, so the text is
			// compared and written back in that form.
			while ((line = reader.readLine()) != null)
			{
				if(!first)
				{
					builder.append("\n");
				}
				
				builder.append(line);
				
				first = false;
			}
			
			fullText = builder.toString();
		}
		finally
		{
			reader.close();
		}
		
		// An empty makefile is an error rather than a file the target could be added to.
		if(fullText == null || fullText.length() == 0)
		{
			throw new Exception("Could not register source file to Makefile.am! Empty file!?");
		}
		
		if(registerImplementation)
		{
			if(!fullText.contains(targetImplementationCpp))
			{
				registerImplementationToMakefile(fullText, targetImplementationCpp);
			}
		}
		
		// A target already named anywhere in the text leaves the file as it is.
		if(fullText.contains(targetCpp))
		{
			return true;
		}
		
		Pattern p = Pattern.compile("_IDLS =");
		Matcher m = p.matcher(fullText);
		
		// The Java literal "\\\\" is two backslashes, which appendReplacement reads as one literal
		// backslash. Only the first "_IDLS =" is rewritten: "X_IDLS = a.cpp" becomes "X_IDLS =", a
		// tab, "gen/P.cpp \", a newline, three tabs and then " a.cpp".
		String replacementPattern = "_IDLS =\t" + targetCpp + " \\\\\n\t\t\t";
		StringBuffer sb = new StringBuffer(fullText.length());

		if (m.find())
		{
			m.appendReplacement(sb, replacementPattern);
		}

		m.appendTail(sb);
		
		file.setWritable(true);
		
		BufferedWriter writer = null;
		
		try
		{
			// append is false, so the whole file is replaced by the rebuilt text.
			writer = new BufferedWriter(new FileWriter(file, false));

			writer.write(sb.toString());
			writer.flush();
		}
		finally
		{
			if(writer != null)
			{
				writer.close();
			}
		}
		
		return true;
	}
	
	/**
	 * Tried in this order: the name as an IDL source, the name as a header, then the name with
	 * ".idl" and with ".h" appended. Header names go through cppCompiler.findSource before they
	 * are added, and null is returned when nothing applies.
	 */
	public Source addSource(String name) throws Exception
	{
		if(isSource(name))
		{
			return super.addSource(name);
		}
		else if(isCPPSource(name))
		{
			return super.addSource(cppCompiler.findSource(name));
		}
		else if(isSource(name + ".idl"))
		{
			return super.addSource(name + ".idl");
		}
		else if(isCPPSource(name + ".h"))
		{
			return super.addSource(cppCompiler.findSource(name + ".h"));
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Example: for packaged name P and outdir "gen", the plain target is "gen/P.cpp" and the
	 * implementation target is "PImplementation.cpp", which never gets the outdir prefix.
	 */
	public String getTargetCppPath(Source source,boolean implementation)
	{
		String targetnamebase = source.getPackagedName();
		
		if(implementation)
		{
			targetnamebase += "Implementation";
		}
		
		Attribute outdir = getDirective("outdir");
		if(outdir != null && !implementation)
		{
			targetnamebase = outdir.getValue() + "/" + targetnamebase; 
		}
		
		return targetnamebase + ".cpp";
	}
	
	/**
	 * The output directory is taken relative to the source's parent path. A missing target, or
	 * both targets older than the source, makes it outdated: an unchanged target keeps its time
	 * stamp, so one old target alone does not. An IOException counts as outdated.
	 */
	public boolean checkSourceOutdated(Source source)
	{
		String targetnamebase = source.getPackagedName();
		String parentPath = source.getParentPath();
		
		Attribute outdir = getDirective("outdir");
		if(outdir != null)
		{
			// For parent path "src" and outdir "gen", the targets are looked up in "src/gen".
			parentPath = parentPath + "/" + outdir.getValue(); 
		}
		
		try
		{
			Source headertarget = new FileSource(parentPath,targetnamebase + ".h");
			Source cpptarget = new FileSource(parentPath,targetnamebase + ".cpp");
			
			if(!headertarget.exists() || !cpptarget.exists())
			{
				return true;
			}
			if(headertarget.lastModified() < source.lastModified())
			{
				if(cpptarget.lastModified() < source.lastModified())
				{
					return true;
				}
			}
			return false;
		}
		catch(IOException e)
		{
			return true;
		}
	}
	
	/**
	 * False until initializeCppCompiler has created the C++ compiler.
	 */
	public boolean isCPPSource(String name)
	{
		return cppCompiler != null && cppCompiler.isSource(name);
	}
	
	public boolean run(String[] arguments) throws Exception
	{
		if(!initialize(arguments))
		{
			return false;
		}
		
		return run();
	}
	
	/**
	 * Any failure exits with status 1; success simply returns.
	 */
	public static void main(String[] args)
	{
		Compiler idlCompiler = new Compiler();
		
		try
		{	
			if(!idlCompiler.run(args))
			{
				System.exit(1);
			}
		}
		catch(FileNotFoundException e)
		{
			// For a name that initialize could not find, the message is that name, hence the
			// quotes and the usage line after it.
			out.println("error: file not found \"" + e.getMessage() + "\"");
			idlCompiler.printUsage();
			System.exit(1);
		}
		catch(Exception e)
		{
			String errormsg = e.getMessage();
			
			// A null or empty message prints nothing, but the stack trace is printed either way.
			if(errormsg != null && errormsg.length() > 0)
			{
				out.println(errormsg);
			}
			e.printStackTrace();
			System.exit(1);
		}
	}
}
